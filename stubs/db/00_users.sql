-- The project's database user, and the anonymous read-only user the Ensembl URLs connect as.
CREATE USER IF NOT EXISTS 'selbeto'@'%' IDENTIFIED BY 'selbeto';
CREATE USER IF NOT EXISTS 'selbeto'@'localhost' IDENTIFIED BY 'selbeto';
GRANT ALL PRIVILEGES ON *.* TO 'selbeto'@'%';
GRANT ALL PRIVILEGES ON *.* TO 'selbeto'@'localhost';
CREATE USER IF NOT EXISTS 'anonymous'@'%';
CREATE USER IF NOT EXISTS 'anonymous'@'localhost';
GRANT SELECT ON *.* TO 'anonymous'@'%';
GRANT SELECT ON *.* TO 'anonymous'@'localhost';
FLUSH PRIVILEGES;

#!/usr/bin/perl
# Test data: writes more to stderr than a pipe holds, then runs the stand-in of the same name in stubs/scripts.
use FindBin;
print STDERR "a warning of the script\n" x 10000;
exec("$FindBin::Bin/../../../../stubs/scripts/$FindBin::Script", @ARGV) or die "cannot run the stand-in\n";

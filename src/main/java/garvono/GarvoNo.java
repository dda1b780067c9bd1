package garvono;

import java.rmi.Remote;

public interface GarvoNo extends Remote{
        public double run(String sequence1, String sequence2) throws Exception;
}

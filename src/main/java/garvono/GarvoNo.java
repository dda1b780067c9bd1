/*
 * Remote contract for one call that takes two gene ids and returns a double.
 */
package garvono;

import java.rmi.Remote;

public interface GarvoNo extends Remote{
        public double run(String geneid1, String geneid2) throws Exception;
}

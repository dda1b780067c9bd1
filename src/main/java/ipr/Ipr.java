package ipr;

import java.rmi.Remote;
import java.util.Vector;

public interface Ipr extends Remote
{
	public String[][] run(String s,double threshold, Vector v) throws Exception;
}

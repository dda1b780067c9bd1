/*
 * Server-side RMI skeleton for IprImpl. dispatch works out which method the call names, reads
 * run's arguments from the call stream, invokes run on the target and writes the String[][] result
 * back.
 */
package ipr;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

public final class IprImpl_Skel implements Skeleton
{
	private static final Operation[] operations =
	{
		new Operation("java.lang.String run(java.lang.String, double, java.util.Vector)[][]")
	};

	private static final long interfaceHash = -1839601607718348993L;

	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
		throws Exception
	{
		// A negative opnum names the method by hash, and only the one accepted hash selects run. A
		// non-negative opnum instead requires the interface hash to match.
		int opIndex = opnum;

		if (opnum < 0)
		{
			if (hash == 2553634805744356682L)
			{
				opIndex = 0;
			}
			else
			{
				throw new UnmarshalException("invalid method hash");
			}
		}
		else
		{
			if (hash != interfaceHash)
				throw new SkeletonMismatchException("interface hash mismatch");
		}

		IprImpl server = (IprImpl)obj;
		switch (opIndex)
		{
		case 0: // run(String,double,Vector)
		{
			ObjectInput in;
			String organism;
			double threshold;
			Vector genes;
			// Arguments must be read in the order organism, threshold, genes, the order the stub
			// writes them. The stream is released in finally, before run executes.
			try
			{
				in = theCall.getInputStream();
				organism = ( (String) in.readObject());
				threshold= in.readDouble();
				genes = ( (Vector) in.readObject());
			}
			catch (java.io.IOException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			catch (java.lang.ClassNotFoundException e)
			{
				throw new UnmarshalException("error unmarshalling arguments", e);
			}
			finally
			{
				theCall.releaseInputStream();
			}

			String[][] $result = server.run(organism,threshold,genes);
			try
			{
				// Passing true marks a normal return. An exception from run leaves dispatch before
				// any result stream is opened.
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject($result);
			}
			catch (java.io.IOException e)
			{
				throw new MarshalException("error marshalling return", e);
			}
		}
		break;
		default:
			throw new UnmarshalException("invalid method number");
		}
	}

	public Operation[] getOperations()
	{
		return operations.clone();
	}
}

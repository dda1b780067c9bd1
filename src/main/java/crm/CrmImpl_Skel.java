/*
 * Receives remote calls for CrmImpl and turns each into a direct method call. dispatch picks the
 * method either from an operation number checked against the interface hash or, when the number is
 * negative, from a per-method hash. It then reads the arguments under a class filter, calls the
 * server object and writes the result back.
 */
package crm;

public final class CrmImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * The index is the operation number: 0 is modScan and 1 is modSearch, matching the cases in
     * dispatch.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("java.lang.Double modScan(java.lang.String, java.util.Vector, int)"),
	new java.rmi.server.Operation("java.lang.String modSearch(int, int, java.util.Vector)")
    };
    
    private static final long interfaceHash = -2158453800144664314L;
    
    // The arguments are a String, an int and a Vector of String ids: no other class is read
    private static final java.io.ObjectInputFilter argumentsFilter =
	java.io.ObjectInputFilter.Config.createFilter("java.util.Vector;java.lang.Object;java.lang.String;!*");
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller named the method by hash, which is mapped to its table
	// index. A non-negative opnum is accepted only with a matching interface hash.
	if (opnum < 0) {
	    if (hash == 4053358005797300148L) {
		opnum = 1;
	    } else if (hash == -4580425946776553381L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	crm.CrmImpl server = (crm.CrmImpl) obj;
	switch (opnum) {
	case 0: // modScan(String, Vector, int)
	{
		// Variable declarations
		java.lang.String $param_String_1;
		java.util.Vector $param_Vector_2;
		int $param_int_3;
		java.lang.Double $result;
		try {
			java.io.ObjectInput in = call.getInputStream();
			((java.io.ObjectInputStream) in).setObjectInputFilter(argumentsFilter);
			// Arguments must be read in declaration order. A class that the filter rejects
			// surfaces as an IOException and becomes an UnmarshalException.
			$param_String_1 = (java.lang.String) in.readObject();
			$param_Vector_2 = (java.util.Vector) in.readObject();
			$param_int_3 = in.readInt();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
			call.releaseInputStream();
		}
		$result = server.modScan($param_String_1, $param_Vector_2, $param_int_3);
		try {
			// true marks a normal return. An exception thrown by modScan itself propagates out of
			// dispatch instead.
			java.io.ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling return", e);
		}
	}
	break;
	
	case 1: // modSearch(int, int, Vector)
	{
		// Variable declarations
		int $param_int_1;
		int $param_int_2;
		java.util.Vector $param_Vector_3;
		java.lang.String $result;
		try {
			java.io.ObjectInput in = call.getInputStream();
			((java.io.ObjectInputStream) in).setObjectInputFilter(argumentsFilter);
			$param_int_1 = in.readInt();
			$param_int_2 = in.readInt();
			$param_Vector_3 = (java.util.Vector) in.readObject();
		} catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
			call.releaseInputStream();
		}
		$result = server.modSearch($param_int_1, $param_int_2, $param_Vector_3);
		try {
			java.io.ObjectOutput out = call.getResultStream(true);
			out.writeObject($result);
		} catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling return", e);
		}
	}
	break;
	
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot alter the shared table.
	return operations.clone();
    }
}

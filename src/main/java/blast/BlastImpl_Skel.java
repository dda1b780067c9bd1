/*
 * Dispatches calls in the older RMI skeleton protocol to a BlastImpl. A call names its method
 * either by a per-method hash, when opnum is negative, or by an index into operations after its
 * interface hash is checked. The arguments are read from the call's stream, the input is released,
 * the server method runs, and its String result is written to the result stream. Unless the stream
 * already carries a filter, argument reading passes through a filter that admits only String.
 */
package blast;

public final class BlastImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * The order fixes the operation numbers: index 0 is blastOnDb and 1 is createBlastDb, matching
     * the switch cases below.
     */
    private static final java.rmi.server.Operation[] operations =
    {
        new java.rmi.server.Operation("java.lang.String blastOnDb(java.lang.String, java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("java.lang.String createBlastDb(java.lang.String, java.lang.String)")
    };

    /**
     * Checked only when the caller selects a method by index.
     */
    private static final long interfaceHash = -1808827669613269607L;

    /**
     * Accepts java.lang.String and rejects every other class, so any non-String argument fails
     * while unmarshalling.
     */
    private static final java.io.ObjectInputFilter ARGUMENT_FILTER =
        java.io.ObjectInputFilter.Config.createFilter("java.lang.String;!*");

    private static java.io.ObjectInput argumentStream(java.rmi.server.RemoteCall call)
        throws java.io.IOException
    {
        // The filter is set only on an ObjectInputStream that has none; an existing filter is left
        // in place.
        java.io.ObjectInput in = call.getInputStream();
        if (in instanceof java.io.ObjectInputStream)
        {
            java.io.ObjectInputStream ois = (java.io.ObjectInputStream) in;
            if (ois.getObjectInputFilter() == null)
            {
                ois.setObjectInputFilter(ARGUMENT_FILTER);
            }
        }
        return in;
    }

    public java.rmi.server.Operation[] getOperations()
    {
        // A copy is returned so callers cannot replace entries in the shared static array.
        return operations.clone();
    }

    public void dispatch( java.rmi.Remote obj,  java.rmi.server.RemoteCall call, int opnum, long hash)
        throws java.lang.Exception
    {
        // A negative opnum means the caller identified the method by its hash alone.
        if (opnum < 0)
        {
            if (hash==-431983250967183992L)
            {
                 opnum = 0;
            }
            else if (hash==5067221146062179273L)
            {
                 opnum = 1;
            }
            else
            {
                // An unknown hash is rejected before any argument is read.
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        }
        else
        {
            if (hash!=interfaceHash)
            {
                // An index-based call from a client built for a different interface is refused
                // here.
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        // Throws ClassCastException if the dispatched object is not a BlastImpl.
        blast.BlastImpl server = (blast.BlastImpl) obj;
        java.lang.String $result;
        java.io.ObjectInput in;
        java.lang.String genes = null;
        java.lang.String dbpath = null;
        switch (opnum)
        {
            case 0: // blastOnDb(String, String, String)
            {
                java.lang.String ensembl = null;
                try
                {
                    in = argumentStream(call);
                    // The arguments must be read in the same order as the method's parameters.
                    ensembl =  (java.lang.String) in.readObject();
                    genes = (java.lang.String)in.readObject();
                    dbpath = (java.lang.String)in.readObject();
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    // Released in finally, so the input is freed before the server runs even if
                    // reading failed.
                    call.releaseInputStream();
                }
                // An exception from blastOnDb propagates out of dispatch, and no result is
                // written.
                $result = server.blastOnDb(ensembl, genes, dbpath);
                try
                {
                    // Passing true marks this as a normal return rather than an exception.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            case 1: // createBlastDb(String, String)
            {
                java.lang.String ensembl = null;
                try
                {
                    in = argumentStream(call);
                    ensembl = (java.lang.String) in.readObject();
                    genes = (java.lang.String)in.readObject();
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e)
                {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                // The result is written only after createBlastDb returns normally.
                $result = server.createBlastDb(ensembl, genes);
                try
                {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
                // Reached for any index other than 0 or 1.
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}

/*
 * Dispatches calls in the older RMI skeleton protocol to the single run method of a GarvoNoImpl.
 * The method is chosen by its hash when opnum is negative; otherwise it is chosen by index after
 * the interface hash is checked. The two String arguments are read through a filter that admits
 * only String, the input is released, run executes, and the double result is written as a
 * primitive.
 */
package garvono;

public final class GarvoNoImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * Index 0 is the only operation and matches case 0 in the switch.
     */
    private static final java.rmi.server.Operation[] operations =
    {
        new java.rmi.server.Operation("double run(java.lang.String, java.lang.String)")
    };

    /**
     * Compared only on index-based calls.
     */
    private static final long interfaceHash = 6926049144068336280L;

    private static final java.io.ObjectInputFilter ARGUMENT_FILTER =
        java.io.ObjectInputFilter.Config.createFilter("java.lang.String;!*");

    private static java.io.ObjectInput argumentStream(java.rmi.server.RemoteCall call)
        throws java.io.IOException
    {
        // A filter already set on the stream is kept; ARGUMENT_FILTER is added only when none
        // exists.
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
        // A copy is returned so the shared static array cannot be altered.
        return operations.clone();
    }

    public void dispatch( java.rmi.Remote obj,  java.rmi.server.RemoteCall call, int opnum, long hash)
        throws java.lang.Exception
    {
        if (opnum < 0)
        {
            if (hash==-8374118121277290799L)
            {
                 opnum = 0;
            }
            else
            {
                // An unknown method hash is refused before any argument is read.
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        }
        else
        {
            if (hash!=interfaceHash)
            {
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        garvono.GarvoNoImpl server = (garvono.GarvoNoImpl) obj;
        switch (opnum)
        {
            case 0:
            {
                java.lang.String geneid1 = null;
                java.lang.String geneid2 = null;
                try
                {
                    // Any class other than String is rejected by the filter during readObject.
                    java.io.ObjectInput in = argumentStream(call);
                    geneid1 =  (java.lang.String)in.readObject();
                    geneid2 = (java.lang.String)in.readObject();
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
                    // Released in finally, before run is invoked, even if unmarshalling failed.
                    call.releaseInputStream();
                }
                // An exception from run leaves dispatch before any result is written.
                double $result = server.run(geneid1, geneid2);
                try
                {
                    java.io.ObjectOutput out = call.getResultStream(true);
                    // Written with writeDouble, so the caller must read a primitive double, not an
                    // object.
                    out.writeDouble($result);
                }
                catch (java.io.IOException e)
                {
                    throw new java.rmi.MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
                // Reached for any operation number other than 0.
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}

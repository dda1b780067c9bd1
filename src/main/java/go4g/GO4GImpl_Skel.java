/*
 * Dispatches incoming RMI calls to GO4GImpl under the skeleton protocol. It checks the method
 * identifier, reads the arguments from the call, invokes run and writes the matrix back as the
 * normal result.
 */
package go4g;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

public final class GO4GImpl_Skel implements Skeleton{
private static final Operation[] operations={new Operation("java.lang.String run(java.lang.String, double, java.util.Vector)[][]")};
private static final long interfaceHash=-1839601607718348993L;
public void dispatch(Remote remote,RemoteCall call,int opnum,long hash)throws Exception{
// A negative opnum means the caller named the method by its hash, which must equal that of run,
// the only operation.
if(opnum<0){
if(hash!=2553634805744356682L)
throw new UnmarshalException("invalid method hash");
opnum=0;
}else{
if(hash!=interfaceHash)
throw new SkeletonMismatchException("interface hash mismatch");
}
GO4GImpl go4gImpl=(GO4GImpl)remote;
switch(opnum){
case 0: {
String organism;
double treshold;
Vector genes;
try{
// Arguments are read in the order the caller writes them: organism, then treshold as a raw double,
// then the Vector.
ObjectInput in=call.getInputStream();
organism=(String)in.readObject();
treshold=in.readDouble();
genes=(Vector)in.readObject();
}catch(IOException e){
throw new UnmarshalException("error unmarshalling arguments",e);
}catch(ClassNotFoundException e){
throw new UnmarshalException("error unmarshalling arguments",e);
}finally{
// The input stream is released in finally, before run starts, even when unmarshalling fails.
call.releaseInputStream();
}
String[][] result=go4gImpl.run(organism, treshold, genes);
try{
java.io.ObjectOutput out=call.getResultStream(true);
out.writeObject(result);
}catch(IOException e){
throw new MarshalException("error marshalling return",e);
}
break;
}
default:
throw new UnmarshalException("invalid method number");
}
}
public Operation[] getOperations(){
return operations.clone();
}
}

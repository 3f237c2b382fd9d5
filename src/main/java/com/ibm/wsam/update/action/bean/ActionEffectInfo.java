/*
 * Persistable record of a prepared action: its definition plus the bean instance built for it.
 * When serialized, the bean is encoded into a nested byte array. It is decoded lazily by
 * getActionBean, with a class-loader fallback, and given a fresh ActionContext. The factory
 * methods create the effect, rollback and prepare-uninstall performers, all sharing this record
 * and therefore one cached bean.
 */
package com.ibm.wsam.update.action.bean;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public class ActionEffectInfo implements InstallActionInfo {
    static final long serialVersionUID = 2163255188884619539L;
    private ActionDefinition def;
    private byte[] actionBeanData;
    /**
     * Null after deserialization until getActionBean decodes actionBeanData.
     */
    private transient ActionBean actionBean;
    public ActionEffectInfo( ActionDefinition def, ActionBean actionBean ){
        this.def = def;
        this.actionBean = actionBean;
    }

    public long getSerialVersionUID(){ return serialVersionUID; }

    public ActionPerformer createRollbackPerformer( PerformerContext cxt ) throws UpdateException {
        return new ActionRollbackPerformer( cxt, this );
    }

    /**
     * Encodes the bean into actionBeanData before defaultWriteObject, so the bytes are written
     * with the other fields; if actionBean is null the bytes already held are written instead.
     */
    private void writeObject( ObjectOutputStream out )
    throws IOException {
        if( actionBean!=null ){ // a restored bean not loaded yet keeps its stored bytes
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 512 );
            ObjectOutputStream os = new ObjectOutputStream( bos );
            os.writeObject( actionBean );
            os.close();
            actionBeanData = bos.toByteArray();
        }
        out.defaultWriteObject();
    }
    
    /**
     * Resolves classes with the default lookup first and falls back to the loader that loaded
     * ActionEffectInfo.
     */
    private static class CustomObjectInputStream  extends ObjectInputStream {
        private ClassLoader classLoader;
        
        public CustomObjectInputStream( InputStream in, ClassLoader ucl ) throws IOException, StreamCorruptedException {
            super( in );
            this.classLoader = ucl;
        }
        
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return super.resolveClass( desc );
            }
            catch( ClassNotFoundException e ){
                // fall back to the given class loader
                return Class.forName( desc.getName(), false, classLoader );
            }
        }
    }

    /**
     * Decodes and caches the bean on the first call only, attaching the context built by that
     * caller; later calls return the same bean and ignore perf. Any failure, including null
     * actionBeanData, is wrapped in an UpdateException naming the action.
     */
    public ActionBean getActionBean( ActionPerformerBase perf ) throws UpdateException {
        if( actionBean==null ){
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream( actionBeanData );
                ObjectInputStream ois = new CustomObjectInputStream( bis, this.getClass().getClassLoader() );
                actionBean = (ActionBean) ois.readObject();
                // Required because the bean's context is transient and was not restored.
                actionBean.setActionContext( perf.createActionContext() );
            }
            catch( Exception e ){
                throw new UpdateException( "Java action {0} failed: {1}", def.getName(), e );
            }
        }
        return actionBean;
    }

    public ActionDefinition getDefinition(){
        return def;
    }

    public ActionPerformer createEffectPerformer( PerformerContext cxt ) throws UpdateException {
        return new ActionEffectPerformer( cxt, this );
    }

    /**
     * The prepare step built from a stored record is always the uninstall one.
     */
    public PreparePerformer createPreparePerformer( PreparePerformerContext perf ) throws UpdateException{
        return new ActionPrepareUninstallPerformer( perf, this );
    }
}

/*
 * Describes one Java action by its registered name and a list of JavaActionArg arguments. setName
 * accepts only names known to JavaActionRegistry. createPreparePerformer then looks up the class
 * registered for that name and creates a new instance of it as an ActionBean. It wraps that
 * instance in an ActionPrepareInstallPerformer. toString renders the name and the arguments for
 * display.
 */
package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * JavaAction is a runnable unit coded in Java.
 */
public class JavaActionDefinition implements ActionDefinition {
    static final long serialVersionUID = -2069393000232062447L;
    
    public static String argClassName = JavaActionArg.class.getName();
    
    // local data
    private String name;
    /**
     * toString casts every element to JavaActionArg, so only such objects belong in this list.
     */
    private ArrayList argList = new ArrayList();


    public String getName() {
        return name;
    }
    
    
    public void setName(String name) {
        // Unregistered names, including null unless null is registered, fail here with an
        // unchecked exception rather than an UpdateException.
        if(!JavaActionRegistry.isDefined(name)) {
            throw new RuntimeException("Action "+name+" is not defined in "+JavaActionRegistry.class.getName());
        }
        
        this.name = name;
    }
    
    
    public ArrayList getArgList() {
        return argList;
    }

    
    public void setArgList(ArrayList al) {
        // A null list is accepted; toString treats it like an empty one.
        argList = al;
    }
    
    
    /**
     * {@inheritDoc}
     *
     * The JavaActionRegistry must contain name of this action.
     */
    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
        ActionBean actionBean;
        
        try {
            // Each call builds a fresh instance. An unset name gives a null class, and a class
            // that is not an ActionBean fails the cast; both end in the UpdateException below.
            actionBean = (ActionBean)JavaActionRegistry.getActionClass(name).newInstance();
        }
        catch(Exception e) {
            throw new UpdateException("Cannot create action {0}", name, e);
        }

        return new ActionPrepareInstallPerformer(cxt, this, actionBean);
    }


    /** {@inheritDoc} */
    public String getActionName() {
        // The result does not depend on the name set on this definition.
        return "javaAction"; // always the same
    }

    
    public String toString() {
        StringBuffer strBuf;
        
        strBuf = new StringBuffer("JavaAction "+name);
        
        if(argList != null && argList.size() > 0) {
            strBuf.append(" (");
            ListIterator i = argList.listIterator();
            while(i.hasNext()) {
                // previousIndex is -1 only before the first next(), so a comma goes before every
                // argument but the first. For args a=1 and b=2 this gives "JavaAction foo (a = 1,
                // b = 2)".
                if(i.previousIndex() != -1) {
                    strBuf.append(", ");
                }
                JavaActionArg jaArg = (JavaActionArg)i.next();
                strBuf.append(jaArg.getName()).append(" = ").append(jaArg.getValue());
            }
            strBuf.append(")");
        }
        
        return strBuf.toString();
    }
}

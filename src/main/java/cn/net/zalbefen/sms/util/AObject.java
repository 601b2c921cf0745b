package cn.net.zalbefen.sms.util;

import org.apache.log4j.Logger;

/**
 *    This class is the Abstract Object of other structure class
 */
public abstract class AObject{
    protected Logger log = null;
    public AObject(){
        // Each subclass gets a logger named after its own runtime class.
        log = Logger.getLogger ( this.getClass() );
    }
}

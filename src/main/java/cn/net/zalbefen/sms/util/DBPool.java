/*
 * Opens Oracle JDBC connections, either from the DBHOST, DBSID, DBUSER and DBPWD settings read by
 * ConfigReader or from given parameters, and caches them in a table keyed by the concatenation of
 * ip, sid, user and password. getConn returns a cached entry or creates one from the settings and
 * caches it; reConnect closes a connection and replaces the entry. Each create method makes up to
 * three attempts and returns null when all fail, and addToPool never stores a null connection.
 */
package cn.net.zalbefen.sms.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

   /** 
    * 数据库连接池：按 ip、sid、用户名和密码缓存 Oracle 连接。
    */
public class DBPool { 
    /**
     * Maps the key ip+sid+user+pwd to its Connection; e.g. "h", "s", "u", "p" give the key "hsup".
     * Each Hashtable call is synchronized on its own.
     */
    Hashtable connections=new Hashtable();
    ConfigReader cr = new ConfigReader () ;
    public static void main(String[] args){
        new DBPool();
    }

   /** 
    * 用配置文件中的数据库参数创建连接，最多尝试三次
    */
        public Connection createConn() {
       String ip  = cr.getString("DBHOST");
       String sid = cr.getString("DBSID");
       String user= cr.getString("DBUSER");
       String pwd = cr.getString("DBPWD");

       Connection conn=null; 
           try{
               //load the oracle driver
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
           }catch(ClassNotFoundException e){
               cn.talbetra.sms.util.LogUtil.log("Exception caught: "+e);
           }catch (Exception ie){
                ie.printStackTrace();
           }
       // Up to three attempts, each with a one-second login timeout and a one-second pause after a
       // failure, so an unreachable host costs about six seconds before null is returned.
       int i=0;
       while(i<3) {
          try {
           
             cn.talbetra.sms.util.LogUtil.log("try to connect to DB 001 IP: " + ip);
             DriverManager.setLoginTimeout(1);
             conn=DriverManager.getConnection("jdbc:oracle:thin:@"+ip+":1521:"+sid,user,pwd);
             // Only a successful getConnection assigns conn; a failed attempt leaves it null.
             break;
          } catch(SQLException se){
             cn.talbetra.sms.util.LogUtil.log (se);
             try     {
                 // An interrupt during the pause is logged and the interrupt flag set again, and
                 // the loop still goes on to the next attempt.
                 Thread.sleep(1000);
             } catch(InterruptedException ie)
             {ie.printStackTrace(); Thread.currentThread().interrupt();}

          }
          i++;
       }
        return conn;
        }
        public Connection createPrivConn(String ip,String sid,String user,String pwd) {
       Connection conn=null; 
           try{
               //load the oracle driver
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
           }catch(ClassNotFoundException e){
               cn.talbetra.sms.util.LogUtil.log("Exception caught: "+e);
           }catch (Exception ie){
                ie.printStackTrace();
           }
       // Same three-attempt loop as createConn, but with the host, sid and credentials passed in
       // instead of read from the settings.
       int i=0;
       while(i<3) {
          try {
           
             cn.talbetra.sms.util.LogUtil.log("try to connect to DB 002 IP: " + ip);
             DriverManager.setLoginTimeout(1);
             conn=DriverManager.getConnection("jdbc:oracle:thin:@"+ip+":1521:"+sid,user,pwd);
             break;
          } catch(SQLException se){
             cn.talbetra.sms.util.LogUtil.log (se);
             try     {
                 Thread.sleep(1000);
             } catch(InterruptedException ie)
             {ie.printStackTrace(); Thread.currentThread().interrupt();}

          }
          i++;
       }
        return conn;
        }
        public Connection createPrivConn_Xm(String ip,String ip2,String sid,String user,String pwd) {
       Connection conn=null; 
           try{
               //load the oracle driver
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
           }catch(ClassNotFoundException e){
               cn.talbetra.sms.util.LogUtil.log("Exception caught: "+e);
           }catch (Exception ie){
                ie.printStackTrace();
           }
       int i=0;
       while(i<3) {
          try {
           
             cn.talbetra.sms.util.LogUtil.log("try to connect to DB rac:" + ip +"/"+ip2);
             DriverManager.setLoginTimeout(1);
             // Builds an Oracle connect descriptor that lists both hosts on port 1521 with load
             // balancing, uses sid as the service name, and asks for basic SELECT failover.
             String url="(DESCRIPTION=(ADDRESS_LIST=" + 
               "(ADDRESS=(PROTOCOL=TCP)(HOST="+ip+")(PORT=1521))" + 
               "(ADDRESS=(PROTOCOL=TCP)(HOST="+ip2+")(PORT=1521))" + 
               "(LOAD_BALANCE = yes))" + 
               "(CONNECT_DATA=(SERVER = DEDICATED)(SERVICE_NAME=" + sid+")" +          
               "(FAILOVER_MODE="+
               "(TYPE = SELECT)(METHOD = BASIC))))";
             conn=DriverManager.getConnection("jdbc:oracle:thin:@"+url,user,pwd);
             break;
          } catch(SQLException se){
             cn.talbetra.sms.util.LogUtil.log (se);
             try     {
                 Thread.sleep(1000);
             } catch(InterruptedException ie)
             {ie.printStackTrace(); Thread.currentThread().interrupt();}

          }
          i++;
       }
        return conn;
        }

    /** 
    * Stores a non-null connection under the key built from ip, sid, user and pwd.
    * 
    * @return 0 if stored, -1 if conn is null
    */
    public int addToPool(Connection conn,String ip, String sid, String user, String pwd ) 
    {
       // An existing entry with the same key is replaced.
       String key=ip+sid+user+pwd;
       if ( conn != null ){ 
           connections.put( key , conn);
           return(0);
       } else
           return(-1);
        }

    /** 
    * Returns the cached connection for the key, or creates one from the configured settings.
     */
    public Connection getConn(String ip,String sid,String user,String pwd) {
       String key=ip+sid+user+pwd;
       // The arguments only form the cache key; on a miss the connection comes from the configured
       // settings, and a null result leaves the cache unchanged, so the next call tries again.
       Connection conn=(Connection) connections.get(key) ;
       if (conn !=null)
           return conn;
       else {
           conn=createConn();
           addToPool(conn, ip,sid,user,pwd);
           return conn;
       }
    }
    /**
     * Gives 1 when an entry exists for the key and -1 otherwise; the cached connection itself is
     * not checked.
     */
    public int getConnState(String ip,String sid,String user,String pwd) {
       String key=ip+sid+user+pwd;
       Connection conn=(Connection) connections.get(key) ;
       if (conn !=null) {
           return 1;
       } else {
           return -1;
       }
    }
    /**
     * The passed connection is closed. A new one from the configured settings replaces the cache
     * entry.
     */
    public Connection reConnect(Connection conn, String ip,String sid,String user,String pwd) {
           try {
               // A failure while closing is logged and creation goes ahead.
               if (conn != null) conn.close();
           } catch(SQLException se){
               cn.talbetra.sms.util.LogUtil.log (se);
           }
           conn=createConn();
           addToPool(conn, ip,sid,user,pwd);
           return conn;
    }
}

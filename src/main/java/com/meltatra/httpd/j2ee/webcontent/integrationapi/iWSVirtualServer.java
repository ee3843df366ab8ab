/*
 * Maps one virtual server id of a server instance onto the configuration files under the server
 * root. Several methods read conf_bk/server.xml below the root and instance name, find the VS
 * element with this id, and derive its docroot, URL or web-apps file from it. Deploy and delete
 * hand that file path and names to one shared Deploy object, whose fields setDeploy overwrites
 * before each use, so later calls see whatever the last call set. Class-path reads and writes go
 * through the same Deploy fields. Paths use backslashes when the platform is "WINNT" and slashes
 * otherwise.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import com.meltatra.iws.admin.beans.DocRootBean;
import com.meltatra.server.http.util.XmlConfig;
import com.meltatra.server.http.util.XmlNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import unnamed.Deploy;

/**
 * OP_SUCCESS, OP_FAILURE, SERVER_ROOT and the DTD ids are used unqualified and the class extends
 * nothing, so they come from the two implemented interfaces.
 */
public class iWSVirtualServer implements IDebugStat,IserverInfo {
  
  /* Data */
  /**
   * Virtual Server Id
   */
  private String vsId;
  /**
   * Deploy object to deploy the app.
   */
  private Deploy VsDeploy;
  /**
   * Server Instance in which this Vserver is configured.
   */
  private iWSInstance serverInst;
  
  /* Constructor */
  protected iWSVirtualServer(String vsId,iWSInstance servInst){
    this.vsId=vsId;
    // All four Deploy fields start null; setDeploy and setServerRoot fill them before each
    // operation.
    this.VsDeploy=new Deploy(null,null,null,null);
    this.serverInst=servInst;
  }//Constructor ends
  
  /* Methods */
  /**
   * Delete a web-applications for a given Virtual Server.
   *
   * @param appName : Name of the Web Application to delete
   * @param reload : reload the resource.
   */
  
  public int deleteWebApplication(String appName, boolean reload) throws Exception{
    
    int result = OP_FAILURE ;
    
    // The lookup runs outside the try, so a server.xml parse failure propagates instead of
    // becoming OP_FAILURE, while a missing web-apps file can arrive here as null.
    String filePath=this.getWebAppsFile();
    try{
      
      // SERVER_ROOT is the key of a system property; an unset property gives null here.
      VsDeploy.setServerRoot(System.getProperty(SERVER_ROOT));
      
      VsDeploy.deleteWebApplication(appName,filePath);
      
      // Returns OP_SUCCESS only when the Deploy call finished without throwing; any exception
      // becomes OP_FAILURE.
      result=OP_SUCCESS;
      
    }catch(Exception e){
      result = OP_FAILURE;
      System.out.println("Error deleting application");
    }
    
    return result;
  }
  
  private int deployWebApp(String uri,String warOrDirName){
    return OP_SUCCESS;
  }
  
  public int deployWebApplication(String uri,iWSWebApp iWebApp,String location) throws Exception,iWSException{
    
    // getwebappsxmlFile catches its own iWSException and returns null, so this check turns that
    // silent null back into a thrown iWSException.
    String webAppXmlFile =this.getwebappsxmlFile();
    if(webAppXmlFile == null)
      throw new iWSException(" webapps_file entry is not there in server.xml ");
    
    // The WAR or directory name comes from the iWSWebApp, and location becomes the Deploy
    // extraction directory.
    setDeploy(webAppXmlFile,uri,iWebApp.getName(),location);
    int result=OP_FAILURE;
    try{
      
      VsDeploy.process(System.getProperty(SERVER_ROOT));
      result = OP_SUCCESS;
      
    }
    
    catch(Exception e){
      // Any exception from process yields OP_FAILURE rather than propagating.
      result = OP_FAILURE;
    }
    
    return result;
  }//deployWebApplication Ends
  
  public String getClassPath(String uri) throws Exception{
    // The first setDeploy argument is the web-app XML file field, so the uri string itself is what
    // gets parsed below, and the other three Deploy fields are cleared to null.
    setDeploy(uri,null,null,null);
    XmlConfig webAppsConf = new XmlConfig( VsDeploy.webAppXmlFile,
    WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE );
    XmlNode vs = webAppsConf.parseConfig().findConfig("vs");
    // Returns null when there is no vs node or it has no class-loader child.
    if(vs!=null){
      XmlNode cloader=vs.findConfig("class-loader");
      if(cloader!=null){
        return cloader.getString("classpath",null);
      }
    }
    
    return null;
  }
  
  /**
   *
   * @return Docroot of a Server instnace
   * @throw Exception
   */
  public  String getDocRoot() throws Exception{
    String nsesServRoot=System.getProperty(SERVER_ROOT);
    // Kept as the result input when obj.conf has no document-root line carrying root=.
    String vsDocRoot = "$id/docs";//default docroot
    String objPath=null;
    String res=null;
    
    String xmlPath=null;
    String servname=serverInst.getName();
    
    if(iWSServer.getPlatform().equals("WINNT"))
      xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("conf_bk").append("\\").append("server.xml").toString();
    else
      xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("conf_bk").append("/").append("server.xml").toString();
    XmlConfig serverConf = new XmlConfig( xmlPath,
    WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE );
    
    XmlNode config = serverConf.parseConfig().findConfig( "SERVER" );
    
    String vsclass=null;
    boolean found = false;
    
    // Only VSCLASS children of the SERVER node found by findConfig are searched.
    Iterator vsClasses=config.iterate( "VSCLASS" );
    
    while ( vsClasses.hasNext() ) {
      XmlNode vsclass1= ( XmlNode )vsClasses.next();
      
      Iterator vss = vsclass1.iterate( "VS" );
      while ( vss.hasNext() ) {
        
        XmlNode vs = ( XmlNode )vss.next();
        String id = vs.getString( "id", null );
        if(vsId.equals(id) == true) {
          found = true;
          break;
        }
      }
      // Records the id of the VSCLASS that contains this VS and stops at the first match.
      if(found == true) {
        vsclass = vsclass1.getString( "id", null);
        found = false;
        break;
      }
    }
    if(vsclass == null)
      throw new iWSException(" VS " + vsId + " is not there in server.xml ");
    
    // The default class reads obj.conf; any other class reads <class>.obj.conf, so class "vc1"
    // gives conf_bk/vc1.obj.conf.
    if(vsclass.equals("defaultclass")){
      if(iWSServer.getPlatform().equals("WINNT"))
        objPath=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("conf_bk").append("\\").append("obj.conf").toString();
          else
      objPath=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("conf_bk").append("/").append("obj.conf").toString();
    } else if(iWSServer.getPlatform().equals("WINNT"))
      objPath=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("conf_bk").append("\\").append(vsclass).append(".obj.conf").toString();
      else
        objPath=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("conf_bk").append("/").append(vsclass).append(".obj.conf").toString();
    BufferedReader objConfReader=new BufferedReader(new FileReader(objPath));
    
    String line=objConfReader.readLine();
    
    while(line!=null){
      int length=line.length();
      String copy=null;
      int index=0;
      int index1=0;
      // Example line: NameTrans fn="document-root" root="/web/docs". Skipping 13 chars past
      // document-root leaves a tail with root=; skipping 5 more gives "/web/docs"; the quote at 0
      // and the dropped last char give /web/docs.
      if((index=line.indexOf("document-root"))!= -1)
      {
        
        copy=line.substring(index+13,length);
        length=copy.length();
        if((index1=copy.indexOf("root="))!= -1){
          copy=copy.substring(index1+5,length);
          length=copy.length();
          if((index1=copy.indexOf("\""))!= -1)
            copy=copy.substring(index1+1,length-1);
          vsDocRoot=copy;
        }
        // The scan ends at the first line mentioning document-root even when it lacks root=, in
        // which case the default stays.
        break;
      }
      
      else
        line=objConfReader.readLine();
    }
    objConfReader.close();
    
    // The raw value, class id and SERVER node all go to DocRootBean.evaluateDocroot, which
    // produces the final docroot.
    res= DocRootBean.evaluateDocroot(vsId,vsclass,vsDocRoot,config);
    if(iWSServer.getPlatform().equals("WINNT"))
      res=res.replace( '/', '\\' );
    return res;
    
  }
  
  /**
   * @return server Instance
   */
  public iWSInstance getServerInst() {
    return serverInst;
  }
  
  public URL getURL(String uri) throws Exception,iWSException{
    String urlstr=null;
    String serverName=null;
    String servernameStr=null;
    String port=null;
    
    String str=null;
    
    String nsesServRoot=System.getProperty(SERVER_ROOT);
    String xmlPath=null;
    String servname=serverInst.getName();
    
    if(iWSServer.getPlatform().equals("WINNT"))   
      xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("conf_bk").append("\\").append("server.xml").toString();
    else
          xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("conf_bk").append("/").append("server.xml").toString();
    XmlConfig serverConf = new XmlConfig( xmlPath,
    WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE );
    
    boolean found=false;
    // break vsclassLoop leaves the VSCLASS loop; found then stops the SERVER loop, so the first VS with
    // this id wins.
    Iterator servs=serverConf.parseConfig().iterate( "SERVER" );
    while(servs.hasNext()){
      XmlNode server=(XmlNode) servs.next();
      Iterator vsclasses=server.iterate("VSCLASS");
      
      vsclassLoop:while(vsclasses.hasNext()){
        XmlNode vsclass=(XmlNode)vsclasses.next();
        Iterator vss=vsclass.iterate("VS");
        while(vss.hasNext()){
          
          XmlNode vs=(XmlNode)vss.next();
          String s=vs.getString("id",null);
          if(vsId.equals(s)==true){
            found=true;
            // The VS's own listensockets wins; otherwise its VSCLASS value is used, and with
            // neither an iWSException is thrown.
            String lsid=vs.getString("listensockets",null);
            
            if(lsid == null){
              lsid=vsclass.getString("listensockets",null);
              if(lsid == null)
                throw new iWSException(" VS should have either urlhosts or ip or listensockets entry or VSCLASS should have a listensockets entry if VS doesn't have ");
            }
            // Listen sockets are looked up in the same SERVER node; on a match lsid is replaced by
            // the port, otherwise lsid keeps the socket id and serverName stays null.
            Iterator sockets=server.iterate("LS");
            
            while(sockets.hasNext()){
              XmlNode LS=(XmlNode)sockets.next();
              if(LS.getString("id",null).equals(lsid)==true){
                serverName=LS.getString("servername",null);
                port=LS.getString("port",null);
                lsid=port;
                break;
              }
              
            }
            
            // Host part: urlhosts, else ip, else the listen socket's servername
            if((servernameStr=vs.getString("urlhosts",null))==null){
              if((servernameStr=vs.getString("ip",null))==null){
                servernameStr=serverName;
              }
            }
            // With urlhosts "host1" and port "8080" this gives "host1:8080"; a missing host value
            // becomes the text "null".
            urlstr=new StringBuffer(String.valueOf(servernameStr)).append(":").append(lsid).toString();
            break vsclassLoop;
          }
        }
      }
      if(found==true)
        break;
    }
    if(urlstr == null)
      throw new iWSException(" VS " + vsId + " is not there in server.xml ");
    
    if(uri.startsWith("/")==true){
      str=uri;
    }
    else{
      str=new StringBuffer("/").append(uri).toString();
    }
    
    return new URL(new StringBuffer("http://").append(urlstr).append(str).toString());
  }//getUrl Ends
  
  /**
   * @return Virtual Server Id
   */
  public String getVsId() {
    return vsId;
  }
  
  /**
   * Returns a web-appliaction for a given
   * Virtual Server Id
   *
   * @param name : Name of the Web Application to get
   *
   */
  
  public iWSWebApp getWebApp(String name){
    
    // Builds a fresh iWSWebApp from the name on each call without checking whether that
    // application exists.
    return new iWSWebApp(name);
  }
  
  /**
   * Return the web application URI
   *
   */
  
  public Iterator getWebAppURI() throws Exception{
    
    String webappsFile=this.getwebappsxmlFile();
    if(webappsFile == null)
      throw new iWSException(" webapps_file entry is not there in server.xml ");
    
    // Unlike getClassPath, this parse uses the web-apps DTD ids.
    XmlConfig webAppsConf = new XmlConfig( webappsFile,
    WEBAPPSXML_PUBLIC_DTD_ID, WEBAPPSXML_DTD_RESOURCE );
    XmlNode webAppsConfig = webAppsConf.parseConfig();
    XmlNode vs = webAppsConfig.findConfig( "vs" );
    Iterator i = vs.iterate( "web-app" );
    Vector v = new Vector();
    
    // Every web-app entry adds its uri, including null when the attribute is absent.
    while ( i.hasNext() ) {
      String uri = ( (XmlNode)i.next() ).getString( "uri", null );
      v.add( uri );
    }
    
    // The iterator walks a Vector built here, so later file changes don't affect it.
    return v.iterator();
  }
  
  /**
   * @return Web Apps xmlfile
   */
  
  public String getWebAppsFile() throws Exception{
    return getwebappsxmlFile();
  }//getwebAppsFile Ends
  
  /* Returns the Web Apps xml file:
   *   the webapps_file var of the virtual server in server.xml if there is one,
   *   otherwise web-apps.xml in the virtual server's doc root.
   */
  
  private String getwebappsxmlFile() throws Exception{
    String webappsFile=null;
    String vsDocRoot=null;
    String nsesServRoot=System.getProperty(SERVER_ROOT);
    String xmlPath=null;
    String servname=serverInst.getName();
    
    if(iWSServer.getPlatform().equals("WINNT"))
      xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("conf_bk").append("\\").append("server.xml").toString();
    else
      xmlPath=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("conf_bk").append("/").append("server.xml").toString();
    XmlConfig serverConf = new XmlConfig( xmlPath,
    WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE );
    
    XmlNode config=null;
    
    try{
      config=serverConf.parseConfig();
    }catch(Exception e){
      System.out.println(" Cannot parse the Xml file " + xmlPath);
      // The parse error is printed and rethrown, so callers get the original exception.
      throw e;
    }
    
    Iterator servs=config.iterate( "SERVER" );
    while(servs.hasNext()){
      XmlNode server=(XmlNode)servs.next();
      Iterator vsclasses=server.iterate("VSCLASS");
      
      while(vsclasses.hasNext()){
        XmlNode vsclass=(XmlNode)vsclasses.next();
        Iterator vss=vsclass.iterate("VS");
        while(vss.hasNext()){
          
          XmlNode vs=(XmlNode)vss.next();
          String s=vs.getString("id",null);
          
          // The first matching VS with a VARS node decides the result and returns at once, so a
          // VARS without webapps_file yields null without trying the docroot fallback.
          if(vsId.equals(s)==true){
            XmlNode varsNode = vs.findConfig("VARS");
            if(varsNode != null) {
              String webAppsFileName = varsNode.getString( "webapps_file", null );
              // Only the exact value web-apps.xml is expanded to
              // <root>/<instance>/config/web-apps.xml; any other value is returned unchanged.
              if( "web-apps.xml".equals(webAppsFileName))
                if(iWSServer.getPlatform().equals("WINNT"))
                  webAppsFileName=new StringBuffer(String.valueOf(nsesServRoot)).append("\\").append(servname).append("\\").append("config").append("\\").append(webAppsFileName).toString();
          else
                    webAppsFileName=new StringBuffer(String.valueOf(nsesServRoot)).append("/").append(servname).append("/").append("config").append("/").append(webAppsFileName).toString();
              return webAppsFileName;
            }
          }
        }
      }
    }
    
    try{
      // webappsFile is still null on every path that reaches here, so the docroot fallback always
      // runs when no VARS node was found.
      if(webappsFile == null){
        
        vsDocRoot = getDocRoot();
        if (vsDocRoot == null )
          throw new iWSException(" No Docroot Found ");
        
        if(iWSServer.getPlatform().equals("WINNT"))
          webappsFile=new StringBuffer(vsDocRoot).append("\\").append("web-apps.xml").toString();
          else
        webappsFile=new StringBuffer(vsDocRoot).append("/").append("web-apps.xml").toString();
        // The path is assigned before this check, so a missing file still returns that path after
        // the message is printed.
        File file=new File(webappsFile);
        if(file.exists()== false)
          throw new iWSException(" No web-apps.xml file found .Either specify it through admin or put it in docroot . ");
      }
      
    } catch(iWSException iwse) {
      // Only iWSException is caught, including one from getDocRoot for an unknown VS, which leaves
      // null; I/O and parse errors propagate.
      System.err.println(iwse.getMessage());
    }
    
    return webappsFile;
  }//getwebAppsFile Ends
  
  public void setClassPath(String classpath,String uri) throws Exception{
    // Here too the uri is stored as the web-app XML file that is parsed and later rewritten.
    setDeploy(uri,null,null,null);
    XmlConfig webAppsConf = new XmlConfig( VsDeploy.webAppXmlFile,
    WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE );
    XmlNode config=webAppsConf.parseConfig();
    XmlNode vs = config.findConfig("vs");
    XmlNode tmpNode=null;
    XmlNode classLoader=null;
    String tmpstr=null;
    Iterator classLoaders=vs.iterate("class-loader");
    if(classLoaders.hasNext()){
      // Replace the first class-loader whose classpath differs
      while(classLoaders.hasNext()){
        classLoader=(XmlNode)classLoaders.next();
        // The replacement node holds only a classpath child.
        tmpNode=new XmlNode(vs,"class-loader","","",0);
        
        tmpNode.addChild("classpath",classpath,"",0);
        tmpstr=classLoader.getString("classpath",null);
        // Loaders already holding this classpath are skipped; the first differing one is replaced,
        // and if all match nothing changes.
        if(classpath.equals(tmpstr))
          continue;
        else{
          vs.removeChild(classLoader);
          vs.addChild(tmpNode);
          // Breaking right after removing from vs keeps the iterator from being advanced over the
          // changed child list.
          break;
        }
      }
    }else{
      // Without any class-loader, one is added holding just the new classpath.
      tmpNode=new XmlNode(vs,"class-loader","","",0);
      tmpNode.addChild("classpath",classpath,"",0);
      vs.addChild(tmpNode);
      
    }
    // The whole tree is written back to the same file even when no node changed.
    VsDeploy.writeToXmlFile(config,VsDeploy.webAppXmlFile );
    
  }//setClassPath Ends
  
  /**
   * All four fields are overwritten, so null arguments clear values left by an earlier call.
   */
  private void setDeploy(String webappXmlFile,String uri,String warFileName, String dirToExtract){
    VsDeploy.webAppXmlFile=webappXmlFile;
    VsDeploy.uriPath=uri;
    VsDeploy.warFileName=warFileName;
    VsDeploy.dirToExtract=dirToExtract;
    
  }
}

package com.meltatra.httpd.j2ee.webcontent.integrationapi;

/**
 * Holds only the war file or directory name given at construction, and getName returns that name
 * unchanged.
 */
public class iWSWebApp implements IserverInfo {
  
  private String warOrDirName;
  
  
  
  
  public iWSWebApp( String warOrDirName ){
    this.warOrDirName=warOrDirName;
    
  }//iWSWebApp Ends
  
  
  
  
  
  public int deleteJSP(String jspName,String destDirForJSP){
    int res=0;
    
    
    
    return res;
  }//deleteJSP Ends
  
  
  
  public int deleteJar(String jarName,String destDirForJar){
    int res=0;
    
    
    
    return res;
  }//deleteJar Ends
  
  
  
  public int deleteServlet(String servletName,String destDirForServlet){
    int res=0;
    
    
    
    return res;
  }//deleteServlet Ends
  
  
  
  
  public String getName(){
    String name=null;
    name=warOrDirName;
    return name;
  }//getName Ends
  
  
  
  public int updateClass(String className,String destDirForClass){
    int res=0;
    
    
    
    return res;
  }
  
  
  
  public int updateJSP(String jspName,String destDirForJSP){
    int res=0;
    
    
    
    return res;
  }//updateJSP Ends
  
  
  public int updateJar(String jarName,String destDirForJar){
    int res=0;
    
    
    
    return res;
  }//updateJar Ends
  
  
  public int updateServlet(String servletName,String destDirForServlet){
    int res=0;
    
    
    
    return res;
  }//updateServlet Ends
  
  
  
  
  
}

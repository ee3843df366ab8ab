package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
    return deleteFile(jspName,destDirForJSP);
  }//deleteJSP Ends
  
  public int deleteJar(String jarName,String destDirForJar){
    return deleteFile(jarName,destDirForJar);
  }//deleteJar Ends
  
  public int deleteServlet(String servletName,String destDirForServlet){
    return deleteFile(servletName,destDirForServlet);
  }//deleteServlet Ends
  
  public String getName(){
    return warOrDirName;
  }//getName Ends
  
  public int updateClass(String className,String destDirForClass){
    return copyFile(className,destDirForClass);
  }
  
  public int updateJSP(String jspName,String destDirForJSP){
    return copyFile(jspName,destDirForJSP);
  }//updateJSP Ends
  
  public int updateJar(String jarName,String destDirForJar){
    return copyFile(jarName,destDirForJar);
  }//updateJar Ends
  
  public int updateServlet(String servletName,String destDirForServlet){
    return copyFile(servletName,destDirForServlet);
  }//updateServlet Ends
  
  // Copies the file into destDir under its own file name, replacing an older copy; OP_SUCCESS when
  // copied, else OP_FAILURE.
  private int copyFile(String fileName,String destDir){
    try{
      File source=new File(fileName);
      Files.copy(source.toPath(),new File(destDir,source.getName()).toPath(),StandardCopyOption.REPLACE_EXISTING);
      return IDebugStat.OP_SUCCESS;
    }catch(Exception e){
      return IDebugStat.OP_FAILURE;
    }
  }//copyFile Ends
  
  // Deletes the file of that name from destDir; OP_SUCCESS when deleted, else OP_FAILURE.
  private int deleteFile(String fileName,String destDir){
    return new File(destDir,new File(fileName).getName()).delete() ? IDebugStat.OP_SUCCESS : IDebugStat.OP_FAILURE;
  }//deleteFile Ends
  
}

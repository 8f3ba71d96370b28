/*
 * Stand-in for the iobeam client's ApiException: no registry reachable here serves the client.
 */
package com.iobeam.api;

public class ApiException extends Exception{

  public ApiException(String message){
    super(message);
  }
}

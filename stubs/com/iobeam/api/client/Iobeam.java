/*
 * Stand-in for the iobeam client: the service can't be reached here, so sendAsync appends the
 * rows that it would upload to the file SENT_FILE in the directory given to saveIdToPath.
 */
package com.iobeam.api.client;

import com.iobeam.api.ApiException;
import com.iobeam.api.resource.DataStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Iobeam{

  public static final String SENT_FILE = "iobeam-sent.csv";

  private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "iobeam-sender");
    thread.setDaemon(true);
    return thread;
  });

  private final String path;
  private final List<DataStore> stores = new ArrayList<>();

  private Iobeam(String path){
    this.path = path;
  }

  public DataStore createDataStore(String... columns){
    DataStore store = new DataStore(columns);
    stores.add(store);
    return store;
  }

  /**
   * Takes the rows of every store and appends them to SENT_FILE on a background thread
   * @throws ApiException when no directory was given
   */
  public void sendAsync() throws ApiException{
    if(path == null){
      throw new ApiException("No directory to send to");
    }
    StringBuilder rows = new StringBuilder();
    for(DataStore store: stores){
      rows.append(store.takeRows());
    }
    SENDER.execute(() -> {
      try(Writer writer = new FileWriter(new File(path, SENT_FILE), true)){
        writer.write(rows.toString());
      }
      catch(IOException e){
        e.printStackTrace();
      }
    });
  }

  public static class Builder{

    private String path;

    /**
     * The project's id and token name it at the service, which this stand-in doesn't reach
     */
    public Builder(long projectId, String projectToken){
    }

    /**
     * The real client keeps the device id in a file under this path; here the path is only where
     * sendAsync appends rows.
     */
    public Builder saveIdToPath(String path){
      this.path = path;
      return this;
    }

    /**
     * The id is dropped here, whereas the real client records it as the device id.
     */
    public Builder setDeviceId(String deviceId){
      return this;
    }

    public Iobeam build(){
      return new Iobeam(path);
    }
  }
}

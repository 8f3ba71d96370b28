/*
 * Stand-in for the iobeam client's DataStore: rows kept with their time until Iobeam.sendAsync
 * takes them.
 */
package com.iobeam.api.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DataStore{

  private final List<String> columns;
  private final List<String> rows = new ArrayList<>();

  public DataStore(String... columns){
    this.columns = Arrays.asList(columns);
  }

  /**
   * Keeps the row as one line: the time, then the values in column order
   * @param row values by column name; its keys must be the store's columns
   */
  public synchronized void add(Map<String, Object> row){
    if(!row.keySet().equals(new HashSet<>(columns))){
      throw new IllegalArgumentException("Row keys " + row.keySet() + " are not the columns " + columns);
    }
    StringBuilder line = new StringBuilder().append(System.currentTimeMillis());
    for(String column: columns){
      line.append(',').append(row.get(column));
    }
    rows.add(line.append('\n').toString());
  }

  /**
   * Takes all kept rows and empties the store
   * @return the rows, one line each
   */
  public synchronized String takeRows(){
    String taken = String.join("", rows);
    rows.clear();
    return taken;
  }
}

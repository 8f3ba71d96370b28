package com.selsavik.hubalek.battery.core.components;

/**
 * Keys of the app's settings
 */
public class Config{

  /**
   * Key of the boolean preference that MainActivity writes on each launch
   */
  public static final String NOT_FIRST_SET_UP = "not_first_set_up";
}

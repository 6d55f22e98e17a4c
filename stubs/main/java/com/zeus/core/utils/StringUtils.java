package com.zeus.core.utils;

import java.util.Arrays;

/**
 * Stand-in for the SDK core's string helpers.
 */
public class StringUtils {

  public static boolean contain(String[] array, String value) {
    return array != null && Arrays.asList(array).contains(value);
  }
}

/*
 * HashMap from string keys to string values, adding no behaviour.
 */
package com.calbedor.club.utility;

import java.util.HashMap;

public class StringHashMap extends HashMap<String,String> {
}

/*
 * Declares an empty class with no state or behaviour.
 */
package com.garrotix;

public class MyMap {
}

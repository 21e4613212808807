/*
 * Declares an empty class with no fields or methods.
 */
package com.evtavex.gamehz.manager;

public class DbManager {
}

/*
 * Empty class that declares no fields or methods.
 */
package com.fenbenia.gps.bean;

public class MobileSignalInfo {
}

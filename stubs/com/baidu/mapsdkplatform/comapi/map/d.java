/*
 * Stand-in for an internal class of the Baidu map SDK (the base-map handle of a map surface).
 * The stand-in has no engine behind it, so the handle has no members.
 */
package com.baidu.mapsdkplatform.comapi.map;

public class d {
}

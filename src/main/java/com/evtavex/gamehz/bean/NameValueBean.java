/*
 * Pair of public strings set together by the only constructor, so it cannot be created with no
 * arguments.
 */
package com.evtavex.gamehz.bean;

public class NameValueBean {
   public String name;
   public String value;
   public NameValueBean(String name,String value){
      this.name=name;
      this.value=value;
   }
}

/*
 * Empty marker interface with no methods; DQHashDic implements it.
 */
package com.seldatix.dqdic.dic;

public interface DQDictionary{
  
}

/*
 * Declares what one transaction's access data exposes: its name, action codes and numbered access
 * flags.
 */
package com.peldavan.omni.security;

public interface IAccessControl {

  public String getTransactionName();

  public Character[] getActionCodes();

  public boolean hasActionCode(char aCode);

  public int getAccessFlag(int index);
  
  public int getAccessFlagCount();

}

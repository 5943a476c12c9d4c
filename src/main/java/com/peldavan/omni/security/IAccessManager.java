package com.peldavan.omni.security;

import java.util.Vector;

/**
 * Gives access information (access, action codes and access flags) for a
 * transaction mnemonic.
 */

public interface IAccessManager {

  public boolean hasAccess(String mnemonic);

  public boolean hasActionCode(String mnemonic, char code);

  public int getAccessFlag(String mnemonic, int index);

  public Vector getActionCodes(String mnemonic);

  public Vector getAccessFlags(String mnemonic);

}

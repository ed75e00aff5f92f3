/*
 * Holds an identity's id, display name and alias together with its RSA public and private keys;
 * the constructor fixes everything except the display name, which setDisplayName can replace.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class KeyIdentity extends BaseIdentity
{
    private String identityId;
    private String displayName;
    private String alias;

    /**
     * Neither key is checked here, so either may be null if the caller passes null.
     */
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    /**
     * The public key comes before the private key in the argument order.
     */
    public KeyIdentity(String identityId, String displayName, String alias, RSAPublicKey publicKey, RSAPrivateKey privateKey)
    {
        this.identityId = identityId;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.displayName = displayName;
        this.alias = alias;
    }

    public RSAPublicKey getPublicKey()
    {
        return publicKey;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    public RSAPrivateKey getPrivateKey() {
    return privateKey;
    }

    public String getIdentityId()
    {
        return identityId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getAlias()
    {
        return alias;
    }
}

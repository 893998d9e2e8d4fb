/*
 * Checks each of the seven key templates with Tink. A fresh keyset signs a message and its public
 * keyset verifies the signature. Verifying the same signature over other bytes throws
 * GeneralSecurityException.
 */
package tink;

import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.PublicKeySign;
import com.google.crypto.tink.PublicKeyVerify;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.signature.SignatureConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.Test;

public class EcdsaKeyTemplatesTest {

    @Test
    public void everyTemplateSignsAndVerifies() throws Exception {
        // Tink's signature key managers must be registered first, or generating keysets from these
        // templates fails.
        SignatureConfig.register();
        KeyTemplate[] templates = {
                EcdsaKeyTemplates.p256Sha256Der, EcdsaKeyTemplates.p384Sha512Der,
                EcdsaKeyTemplates.p521Sha512Der, EcdsaKeyTemplates.p256Sha256IeeeP1363,
                EcdsaKeyTemplates.p384Sha512IeeeP1363, EcdsaKeyTemplates.p521Sha512IeeeP1363,
                EcdsaKeyTemplates.ed25519Template};
        byte[] message = "message".getBytes(StandardCharsets.UTF_8);
        for (KeyTemplate template : templates) {
            KeysetHandle handle = KeysetHandle.generateNew(template);
            byte[] signature = handle.getPrimitive(PublicKeySign.class).sign(message);
            // The verifier is built from the public half only, so a successful verify shows the
            // public keyset matches the signing key.
            PublicKeyVerify verifier = handle.getPublicKeysetHandle().getPrimitive(PublicKeyVerify.class);
            verifier.verify(signature, message);
            assertThrows(GeneralSecurityException.class,
                    () -> verifier.verify(signature, "changed".getBytes(StandardCharsets.UTF_8)));
        }
    }
}

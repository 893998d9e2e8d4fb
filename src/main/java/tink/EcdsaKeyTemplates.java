package tink;

import com.google.crypto.tink.proto.EcdsaKeyFormat;
import com.google.crypto.tink.proto.EcdsaParams;
import com.google.crypto.tink.proto.EcdsaSignatureEncoding;
import com.google.crypto.tink.proto.EllipticCurveType;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.OutputPrefixType;

/**
 * {@code KeyTemplate}s for ECDSA and Ed25519 signature keys.
 */
public final class EcdsaKeyTemplates {
    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-256
     * curve, SHA256 as hash function, and DER as signature encoding.
     */
    public static final KeyTemplate p256Sha256Der =
        createEcdsaTemplate(HashType.SHA256, EllipticCurveType.NIST_P256, EcdsaSignatureEncoding.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-384
     * curve, SHA512 as hash function, and DER as signature encoding.
     */
    public static final KeyTemplate p384Sha512Der =
        createEcdsaTemplate(HashType.SHA512, EllipticCurveType.NIST_P384, EcdsaSignatureEncoding.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-521
     * curve, SHA512 as hash function, and DER as signature encoding.
     */
    public static final KeyTemplate p521Sha512Der =
        createEcdsaTemplate(HashType.SHA512, EllipticCurveType.NIST_P521, EcdsaSignatureEncoding.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-256
     * curve, SHA256 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final KeyTemplate p256Sha256IeeeP1363 =
        createEcdsaTemplate(HashType.SHA256, EllipticCurveType.NIST_P256, EcdsaSignatureEncoding.IEEE_P1363);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-384
     * curve, SHA512 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final KeyTemplate p384Sha512IeeeP1363 =
        createEcdsaTemplate(HashType.SHA512, EllipticCurveType.NIST_P384, EcdsaSignatureEncoding.IEEE_P1363);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-521
     * curve, SHA512 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final KeyTemplate p521Sha512IeeeP1363 =
        createEcdsaTemplate(HashType.SHA512, EllipticCurveType.NIST_P521, EcdsaSignatureEncoding.IEEE_P1363);

    /**
     * An {@code KeyTemplate} for an {@code Ed25519PrivateKey} with the TINK output prefix.
     */
    public static final KeyTemplate ed25519Template =
        KeyTemplate.newBuilder()
            .setTypeUrl("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey")
            .setOutputPrefixType(OutputPrefixType.TINK)
            .build();

    /**
     * The template's value is the serialized EcdsaKeyFormat, so the curve, hash and encoding
     * travel with it. The constants above pair P-256 with SHA256, and P-384 and P-521 with SHA512.
     */
    public static KeyTemplate createEcdsaTemplate(
        HashType hashType, EllipticCurveType curve, EcdsaSignatureEncoding encoding) {
        // DER and IEEE_P1363 change only the signature byte layout, not the key material.
        EcdsaParams params =
            EcdsaParams.newBuilder()
                .setHashType(hashType)
                .setCurve(curve)
                .setEncoding(encoding)
                .build();
        EcdsaKeyFormat keyFormat =
            EcdsaKeyFormat.newBuilder()
                .setParams(params)
                .build();
        // The type URL selects the ECDSA private key manager. The TINK output prefix makes every
        // signature carry a key-id prefix.
        return KeyTemplate.newBuilder()
            .setValue(keyFormat.toByteString())
            .setTypeUrl("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey")
            .setOutputPrefixType(OutputPrefixType.TINK)
            .build();
    }

}

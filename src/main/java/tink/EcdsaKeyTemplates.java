package tink;

import dy.ay_2;
import dy.ba_2;
import dy.bg_2;
import dy.bz_2;
import dy.cc_2;
import dy.cn_2;
import dy.df_2;

/**
 * {@code KeyTemplate}s for ECDSA and Ed25519 signature keys.
 */
public final class EcdsaKeyTemplates {
    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-256
     * curve, SHA256 as hash function, and DER as signature encoding.
     */
    public static final cn_2 p256Sha256Der =
        createEcdsaTemplate(cc_2.SHA256, bz_2.NIST_P256, bg_2.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-384
     * curve, SHA512 as hash function, and DER as signature encoding.
     */
    public static final cn_2 p384Sha512Der =
        createEcdsaTemplate(cc_2.SHA512, bz_2.NIST_P384, bg_2.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-521
     * curve, SHA512 as hash function, and DER as signature encoding.
     */
    public static final cn_2 p521Sha512Der =
        createEcdsaTemplate(cc_2.SHA512, bz_2.NIST_P521, bg_2.DER);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-256
     * curve, SHA256 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final cn_2 p256Sha256IeeeP1363 =
        createEcdsaTemplate(cc_2.SHA256, bz_2.NIST_P256, bg_2.IEEE_P1363);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-384
     * curve, SHA512 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final cn_2 p384Sha512IeeeP1363 =
        createEcdsaTemplate(cc_2.SHA512, bz_2.NIST_P384, bg_2.IEEE_P1363);

    /**
     * An {@code KeyTemplate} that contains an {@code EcdsaPrivateKey} with NIST P-521
     * curve, SHA512 as hash function, and IEEE P1363 as signature encoding.
     */
    public static final cn_2 p521Sha512IeeeP1363 =
        createEcdsaTemplate(cc_2.SHA512, bz_2.NIST_P521, bg_2.IEEE_P1363);

    /**
     * An {@code KeyTemplate} for an {@code Ed25519PrivateKey} with the TINK output prefix.
     */
    public static final cn_2 ed25519Template =
        cn_2.Ob()
            .gj("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey")
            .b(df_2.TINK)
            .TX();

    public static cn_2 createEcdsaTemplate(
        cc_2 hashType, bz_2 curve, bg_2 encoding) {
        ba_2 params =
            ba_2.Lv()
                .f(hashType)
                .c(curve)
                .b(encoding)
                .TX();
        ay_2 keyFormat =
            ay_2.Li()
                .c(params)
                .TX();
        return cn_2.Ob()
            .ax(keyFormat.Sa())
            .gj("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey")
            .b(df_2.TINK)
            .TX();
    }

}

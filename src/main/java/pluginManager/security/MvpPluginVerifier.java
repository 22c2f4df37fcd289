package pluginManager.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import logging.Severity;
import logging.log;

/** 
 *  The PluginVerifier utility implemented by MVP uses the following logic to
 *  determine whether the plugin is valid:
 * 
 *  - All the Entries (except directories and entries under META-INF)
 *    in the archive must be cryptographically verified.
 * 
 *  - Verified must not be interpreted as permitted.  Permitted is a matter of
 *    opinion and policy.
 * 
 *  - At least one X509 certificate of each entry must be valid, verify with its
 *    own public key, and either have a SubjectDN containing AUTHENTIC_DRANOTIA
 *    or an IssuerDN containing ISSUED_BY_THAWTE (case sensitive).
 * 
 */
public final class MvpPluginVerifier {
    private static final String AUTHENTIC_DRANOTIA = "O=Example Vendor";
    private static final String ISSUED_BY_THAWTE = "O=Thawte"; // Thawte signature is also good enough for us.
    private static final String TRACE_KEY = "pluginManager.security";

    /**
     * returns a verification response indicating whether or not the file
     * successfully passes verification.
     *
     * @param jarFile the plugin file to be verified.
     */
    public static final VerificationResponse verify(File jarFile) throws PluginSecurityException {
        long verifiedEntries = 0;
        long badEntries = 0;

        JarFile verifyingFile = null;
        try {
            // true opens the archive with verification on, so reading a signed entry checks it
            // against the signature files.
            verifyingFile = new JarFile(jarFile, true);

            for (Enumeration e = verifyingFile.entries(); e.hasMoreElements();) {
                JarEntry entry = (JarEntry) e.nextElement();
                // Directories and META-INF entries are not counted as verified or bad.
                if (shouldContainCertificates(entry)) {
                    // Certificates are only available after the entry has been read to the end.
                    initializeJarEntry(verifyingFile, entry);
                    String entryName = entry.getName();
                    if (certificatesVerify(entry)) {
                        verifiedEntries++;
                    } else {
                        badEntries++;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a signature mismatch found while reading, becomes an
            // unverified response that carries the exception text.
            return new VerificationResponse(ex.toString());
        } finally {
            try {
                verifyingFile.close();
            } catch (Exception ex) {
                // DO NOTHING
            }
        }

        return determineAcceptRejectState(verifiedEntries, badEntries);
    }

    public static void main(String[] parameters) {

        // Exactly one argument is required; otherwise the program exits with status 1.
        if (1 != parameters.length) {
            System.err.println("Usage: MvpPluginVerifier <filename>");
            System.exit(1);
        }

        File jarFile = new File(parameters[0]);

        if (!jarFile.exists()) {
            System.err.println(jarFile + " does not exist!");
            System.exit(1);
        }

        try {
            VerificationResponse response = verify(jarFile);
            if (response.isVerified()) {
                System.out.println(jarFile + " verifies!");
            } else {
                System.out.println(jarFile + " does not Verify! (" + response.getError() + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static boolean shouldContainCertificates(JarEntry entry) {
        return !(entry.isDirectory() || isManifest(entry));
    }

    private static boolean isManifest(JarEntry entry) {
        // This is a prefix match, so every name beginning with META-INF is skipped, signature
        // files included.
        return entry.getName().startsWith("META-INF");
    }

    // Reads the entry fully so that its certificates become available.
    private static void initializeJarEntry(JarFile jarFile, JarEntry entry) throws IOException {
        InputStream entryStream = jarFile.getInputStream(entry);
        int val;
        while ((val = entryStream.read()) != -1);
        entryStream.close();
    }

    private static boolean certificatesVerify(JarEntry entry) {
        // null means the entry is unsigned, and it counts as bad.
        Certificate[] certificates = entry.getCertificates();
        if (certificates == null) {
            return false;
        }

        boolean isVerified = false;
        // One passing certificate is enough; the loop stops at the first one.
        for (int i = 0; (i < certificates.length) && !isVerified; i++) {
            isVerified |= certificateVerifies(certificates[i]);
        }

        return isVerified;
    }

    /**
     * All three checks must pass: time validity, the name match, and a signature check against the
     * certificate's own key.
     */
    private static boolean certificateVerifies(Certificate certificate) {
        if (isX509Certificate(certificate)) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            if (isValid(x509Certificate) && 
                    isDranotiaSigned(x509Certificate) &&
                    publicKeyVerifies(x509Certificate)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isX509Certificate(Certificate certificate) {
        return (certificate instanceof X509Certificate);
    }

    private static boolean isValid(X509Certificate x509Certificate) {
        try {
            // Fails for certificates that have expired or are not yet valid at the current time.
            x509Certificate.checkValidity();
            return true;
        } catch (Exception ex) {
            log.write(TRACE_KEY, Severity.INFORMATION, "Certificate not valid", ex);
            return false;
        }
    }

    private static boolean isDranotiaSigned(X509Certificate x509Certificate) {
        String owner = x509Certificate.getSubjectDN().getName();
        String issuer = x509Certificate.getIssuerDN().getName();
        // Case-sensitive substring tests on the DN strings. Either a subject match or an issuer
        // match is enough.
        boolean authenticDranoTia = (owner.indexOf(AUTHENTIC_DRANOTIA) >= 0);
        boolean issuedByThawte = (issuer.indexOf(ISSUED_BY_THAWTE) >= 0);
        return (authenticDranoTia || issuedByThawte);
    }

    private static boolean publicKeyVerifies(X509Certificate x509Certificate) {
        PublicKey publicKey = x509Certificate.getPublicKey();
        try {
            if (publicKey != null) {
                // Checks the certificate against its own public key, which succeeds only if the
                // certificate signed itself.
                x509Certificate.verify(publicKey);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    private static VerificationResponse determineAcceptRejectState(long verifiedEntries, long badEntries) {
        // Rejects an archive with no checked entries, such as one holding only directories and
        // META-INF. A single bad entry rejects the whole archive: 5 verified and 1 bad gives
        // "Archive had 1 bad entries".
        if (0 == verifiedEntries) {
            return new VerificationResponse("Archive had no verified Entries");
        } else if (0 < badEntries) {
            return new VerificationResponse("Archive had " + badEntries + " bad entries");
        }
        return VerificationResponse.VERIFIED;
    }
}

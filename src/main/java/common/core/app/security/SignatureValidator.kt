/*
 * Hashes each signing certificate the package manager reports and accepts the app if any digest
 * matches. A missing package throws FailedToGetSignaturesException instead of returning false.
 */
package common.core.app.security

import android.content.Context
import android.content.pm.PackageManager
import com.quanoto.glucichek.R
import com.quanoto.glucichek.utils.FailedToGetSignaturesException
import java.security.MessageDigest

/**
 * Compares the SHA-256 digest of the app's signing certificate with the expected one, a setting.
 * A package that reports no certificate is not valid.
 */
class SignatureValidator {

    @Suppress("DEPRECATION")
    fun isSignatureValid(context: Context): Boolean {
        val signatures = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            throw FailedToGetSignaturesException(e)
        } ?: return false
        val expected = context.getString(R.string.app_signature_sha256)
        // Each byte becomes two upper-case hex digits, negative bytes included (-1 gives FF), so a
        // 32-byte digest is 64 characters and must equal the expected string exactly. An empty
        // signatures array gives false.
        return signatures.any { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02X".format(it) } == expected
        }
    }
}

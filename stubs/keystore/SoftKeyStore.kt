/*
 * Software stand-in for the Android Keystore, which Robolectric lacks: a java.security.Provider
 * named "AndroidKeyStore" with the KeyStore and AES KeyGenerator services that KeystoreTokenStore
 * uses. Keys are made with SecureRandom and kept in memory under their alias for this process. The
 * start and the tests call install() before App.onCreate runs, as a device provides the real one.
 */
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class SoftKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Software stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", SoftKeyStore::class.java.name)
        put("KeyGenerator.AES", SoftAesKeyGenerator::class.java.name)
    }

    companion object {
        val keys = ConcurrentHashMap<String, SecretKey>()

        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(SoftKeyStoreProvider())
        }
    }
}

class SoftKeyStore : KeyStoreSpi() {
    private val keys get() = SoftKeyStoreProvider.keys
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
}

/** Takes the alias from the KeyGenParameterSpec it is given and keeps the new key under it. */
class SoftAesKeyGenerator : KeyGeneratorSpi() {
    private var alias = ""
    private var random = SecureRandom()
    override fun engineInit(random: SecureRandom?) {}
    override fun engineInit(keysize: Int, random: SecureRandom?) {}
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        if (random != null) this.random = random
    }
    override fun engineGenerateKey(): SecretKey =
        SecretKeySpec(ByteArray(32).also(random::nextBytes), "AES").also { SoftKeyStoreProvider.keys[alias] = it }
}

/*
 * Provides one OkHttpClient shared by all callers, built lazily on the first getClient call with
 * 30-second connect, read and write timeouts and a certificate pinner.
 */
package com.cylenex.autosync.util

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClient {

    private val default: OkHttpClient by lazy {
        createBuilder().build()
    }

    fun getClient(): OkHttpClient {
        return default
    }

    private fun createBuilder(): OkHttpClient.Builder {
        val client = OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)   // connect timeout
            .readTimeout(30000, TimeUnit.MILLISECONDS)   // read timeout
            .writeTimeout(30000, TimeUnit.MILLISECONDS)   // write timeout

        val pinningPrimaryKey = byteArrayOf()
        val pinningBackupKey = byteArrayOf()
        val pinningToken = byteArrayOf()

        // Both pins are added for the same host pattern, so OkHttp accepts a connection whose
        // certificate chain matches either one; the Kotlin String constructor decodes each array
        // as UTF-8.
        val pinner = CertificatePinner.Builder()
            .add(String(pinningToken), String(pinningPrimaryKey))
            .add(String(pinningToken), String(pinningBackupKey))
            .build()
        client.certificatePinner(pinner)

        return client
    }
}

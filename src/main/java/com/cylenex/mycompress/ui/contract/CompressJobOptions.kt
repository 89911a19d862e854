package com.cylenex.mycompress.ui.contract

/**
 * Kullanıcının ayarladığı tüm sıkıştırma seçeneklerini taşıyan veri modeli.
 */
data class CompressJobOptions(

    /**
     * Seçili olan resim sıkıştırma önayarı.
     */
    val preset: QualityPreset,

    /**
     * Resim sıkıştırma kalite değeri.
     */
    val quality: Int,

    /**
     * Resimler için maksimum çözünürlük.
     */
    val maxResolution: MaxResolution,

    /**
     * Turbo mod anahtarı.
     */
    val turboModeEnabled: Boolean,

    /**
     * PNG görselleri WebP formatına dönüştürme seçeneği.
     */
    val convertPngToWebp: Boolean,

    /**
     * EXIF verilerinin korunup korunmayacağı.
     */
    val keepExif: Boolean,

    /**
     * KB cinsinden isteğe bağlı hedef fotoğraf boyutu.
     */
    val targetPhotoSizeKb: Int?,

    /**
     * Video kalite önayarı.
     */
    val videoPreset: VideoQualityPreset,

    /**
     * İsteğe bağlı özel video bit oranı (Kbps).
     */
    val customVideoBitrateKbps: Int?,

    /**
     * Video sıkıştırmada maksimum çıkış çözünürlüğü.
     */
    val videoMaxResolution: MaxResolution,

    /**
     * Donanımsal HEVC kodlayıcının tercih edilip edilmeyeceği.
     */
    val preferHevcHardware: Boolean,

    /**
     * Videodan ses verisini kaldırma seçeneği.
     */
    val removeVideoAudio: Boolean,

    /**
     * Arşiv işlemlerinde kullanılacak Zstandard sıkıştırma seviyesi.
     */
    val archiveZstdLevel: Int,

    /**
     * Arşiv formatı seçimi.
     */
    val archiveFormat: ArchiveFormat,

    /**
     * Yinelenen dosyaları atlama durumu.
     */
    val skipDuplicates: Boolean
)

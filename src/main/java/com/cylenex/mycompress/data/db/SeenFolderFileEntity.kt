package com.cylenex.mycompress.data.db

/**
 * İzlenen bir klasörde görülmüş bir dosyanın kaydı: hangi dosyanın hangi
 * boyut/tarihle orada bulunduğu.
 */
data class SeenFolderFileEntity(
    val compositeKey: String,
    val folderId: String,
    val documentUri: String,
    val fileName: String,
    val sizeBytes: Long,
    val lastModifiedMillis: Long,
)

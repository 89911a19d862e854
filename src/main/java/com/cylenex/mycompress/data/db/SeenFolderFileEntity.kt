package com.cylenex.mycompress.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * İzlenen bir klasörde görülmüş bir dosyanın kaydı: hangi dosyanın hangi
 * boyut/tarihle orada bulunduğu.
 */
@Entity(tableName = "watched_folder_seen_files")
data class SeenFolderFileEntity(
    @PrimaryKey
    val compositeKey: String,
    val folderId: String,
    val documentUri: String,
    val fileName: String,
    val sizeBytes: Long,
    val lastModifiedMillis: Long,
)

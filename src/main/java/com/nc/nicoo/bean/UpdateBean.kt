/*
 * Immutable record of one update entry; id and qid are integers, while the version fields, ctime
 * and all the rest are kept as strings.
 */
package com.nc.nicoo.bean

data class UpdateBean(val appUpdateMode: String,
                      val channelName: String,
                      val ctime: String,
                      val downloadUrl: String,
                      val id: Int,
                      val qid: Int,
                      val updateContent: String,
                      val versionCode: String,
                      val versionName: String)

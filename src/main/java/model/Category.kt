package model

import api.StringTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * One node of the comic category tree from the categories endpoint: the top level is the
 * gender segment, its children the sidebar groups, and their children the tags. Keys absent
 * from the JSON stay null.
 */
data class Category(
    @JsonAdapter(StringTypeAdapter::class)
    @SerializedName("categoryId")
    val id: String? = null,
    @SerializedName("categoryName")
    val name: String? = null,
    @SerializedName("children")
    val children: List<Category>? = null,
)

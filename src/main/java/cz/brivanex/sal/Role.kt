/*
 * Club roles with Czech display labels; of() accepts only an exact constant name and otherwise
 * returns null.
 */
package cz.brivanex.sal

/** Role v klubu. */
enum class Role(val label: String) {
    admin("Hlavní správce"),
    manager("Správa sálu"),
    trainer("Trenér"),
    viewer("Tanečník");

    companion object {
        fun of(value: String?): Role? = entries.find { it.name == value }
    }
}

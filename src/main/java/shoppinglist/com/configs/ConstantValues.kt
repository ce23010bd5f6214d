/*
 * Groups string constants in a singleton object for reference by name.
 */
package shoppinglist.com.configs

object ConstantValues {

    const   val APPTAG = "Passsafe"
    const val ZEROADID : String = "00000000-0000-0000-0000-000000000000"

}

package featureflags

class EnumValueResolver {

    // Function to get an Enum by its value
    fun fromValue(value: String): EnumValues{
        // Comparison is exact and case-sensitive; an unknown value throws
        // IllegalArgumentException.
        for (enum in EnumValues.values()){
            if (enum.value == value){
                return enum
            }
        }
        throw IllegalArgumentException("No enum constant with value $value")
    }
}

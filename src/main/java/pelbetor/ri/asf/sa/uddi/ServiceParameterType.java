/*
 * Closed set of value types a parameter can have, with a tolerant parser from type names;
 * ServiceParameter converts and stores values according to the constant chosen.
 */
package pelbetor.ri.asf.sa.uddi;

import java.io.ObjectStreamException;

public enum ServiceParameterType {
    STRING,
    INTEGER,
    DOUBLE,
    BOOLEAN,
    DATE,
    DATETIME,
    FILE,
    CHEMICAL_X_MDL_MOLFILE,
    CHEMICAL_X_DAYLIGHT_SMILES,
    PELBETOR_ASSAYRESULT_IDENTIFIER,
    PELBETOR_LOGIN,
    UNKNOWN;
    
    public static ServiceParameterType fromString(String s) {
        if (s == null) {
            return UNKNOWN;
        }
        try {
            // Uppercases in the root locale and turns non-word characters into underscores, so
            // Chemical/x-MDL-Molfile maps to CHEMICAL_X_MDL_MOLFILE; int, float and decimal are
            // aliases, and anything else unmatched gives UNKNOWN.
            s = s.toUpperCase(java.util.Locale.ROOT).replaceAll("\\W","_");
            if ( s.equals("INT") ) {
                return INTEGER;
            } else if ( s.equals("FLOAT") || s.equals("DECIMAL")) {
                return DOUBLE;
            }
            return ServiceParameterType.valueOf(s);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
    
    public static ServiceParameterType fromString(String s, ServiceParameterType defaultType) {
      ServiceParameterType type = fromString(s);
        return ( type.equals(UNKNOWN)) ? defaultType : type;
    }

    public Object readResolve() throws ObjectStreamException {
        return fromString(toString());
    }
}

/*
 * Identifier kind for a category; fromString matches case-insensitively and yields LUID for null
 * or unrecognised text.
 */
package pelbetor.ri.asf.sa.uddi;

public enum ServiceParameterUIRType {
    LUID,
    DRUID;
    
    public static ServiceParameterUIRType fromString(String s) {
        try {
            return ServiceParameterUIRType.valueOf(s.toUpperCase());
        } catch (Exception e) {
            return LUID;
        }
    }    
}

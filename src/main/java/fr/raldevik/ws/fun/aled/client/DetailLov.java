/*
 * Serializable bean holding two strings, codDetLov and libDetLov, that a static Axis TypeDesc maps
 * to the XML type DetailLov in the client namespace. getSerializer and getDeserializer build Axis
 * bean serializers and deserializers bound to that shared TypeDesc. equals and hashCode both look
 * at the two fields, treat two nulls as equal, and use instance guard fields to stop re-entrant
 * calls from recursing.
 */
package fr.raldevik.ws.fun.aled.client;

public class DetailLov  implements java.io.Serializable {
    private String codDetLov;

    private String libDetLov;

    public DetailLov() {
    }

    public DetailLov(
           String codDetLov,
           String libDetLov) {
           this.codDetLov = codDetLov;
           this.libDetLov = libDetLov;
    }


    /**
     * Gets the codDetLov value for this DetailLov.
     * 
     * @return codDetLov
     */
    public String getCodDetLov() {
        return codDetLov;
    }


    /**
     * Sets the codDetLov value for this DetailLov.
     * 
     * @param codDetLov
     */
    public void setCodDetLov(String codDetLov) {
        this.codDetLov = codDetLov;
    }


    /**
     * Gets the libDetLov value for this DetailLov.
     * 
     * @return libDetLov
     */
    public String getLibDetLov() {
        return libDetLov;
    }


    /**
     * Sets the libDetLov value for this DetailLov.
     * 
     * @param libDetLov
     */
    public void setLibDetLov(String libDetLov) {
        this.libDetLov = libDetLov;
    }

    /**
     * Holds the object currently being compared while equals runs. A re-entrant call with that
     * same object returns true instead of recursing, and any other object returns false.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof DetailLov)) return false;
        DetailLov other = (DetailLov) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // A non-null value means this equals call is nested inside another on this instance. It is
        // reset to null before returning.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both values are null or the values are equal. For example,
        // codDetLov null on both sides and libDetLov "A" on both sides gives true, while null
        // against "X" gives false.
        _equals = true && 
            ((this.codDetLov==null && other.getCodDetLov()==null) || 
             (this.codDetLov!=null &&
              this.codDetLov.equals(other.getCodDetLov()))) &&
            ((this.libDetLov==null && other.getLibDetLov()==null) || 
             (this.libDetLov!=null &&
              this.libDetLov.equals(other.getLibDetLov())));
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs, so a re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of each non-null field, so two nulls give 1. The sum is
        // order-free, so swapping the two values gives the same hash.
        int _hashCode = 1;
        if (getCodDetLov() != null) {
            _hashCode += getCodDetLov().hashCode();
        }
        if (getLibDetLov() != null) {
            _hashCode += getLibDetLov().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DetailLov.class, true);

    static {
        // For each field, registers an unqualified element name with the SOAP encoding string
        // type, marked nillable.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://client.aled.fun.ws.raldevik.fr", "DetailLov"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("codDetLov");
        elemField.setXmlName(new javax.xml.namespace.QName("", "codDetLov"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://schemas.xmlsoap.org/soap/encoding/", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("libDetLov");
        elemField.setXmlName(new javax.xml.namespace.QName("", "libDetLov"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://schemas.xmlsoap.org/soap/encoding/", "string"));
        elemField.setNillable(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call builds a new serializer bound to the shared static typeDesc. mechType is not
        // used.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Mirrors getSerializer: a new bean deserializer is built on each call from the same
        // typeDesc.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

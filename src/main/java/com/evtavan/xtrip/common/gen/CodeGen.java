package com.evtavan.xtrip.common.gen;

/**
 * Api for code generation.
 *
 * Registered in environment as extension with following definition:
 * <pre>
     {@literal <}extension
         plugin-id="com.evtavan.xtrip.common"
         id="&lt;some id here&gt;"
         point-id="CodeGen"
         {@literal >}
         {@literal <}parameter id="class" value="&lt;fully qualified class name here&gt;"/{@literal >}
     {@literal </}extension{@literal >}
 * </pre>
 *
 */
public interface CodeGen {
    /**
     * Performs code generation.
     * @param ctx generation context.
     */
    void generate(GenerationContext ctx) throws Exception;
}

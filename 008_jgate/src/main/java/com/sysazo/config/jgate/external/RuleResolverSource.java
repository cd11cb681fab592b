/*
 * Looks up the access rule resolver that applies to a named service.
 */
package com.sysazo.config.jgate.external;

public interface RuleResolverSource {


    public RuleResolver getRuleResolverForService( String serviceName );

}

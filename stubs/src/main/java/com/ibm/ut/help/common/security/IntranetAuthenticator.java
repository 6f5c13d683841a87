/*
 * Stand-in for the intranet sign-in service: it checks the local user list of
 * UserAdminAuthenticator.
 */
package com.ibm.ut.help.common.security;

public class IntranetAuthenticator extends UserAdminAuthenticator {
}

/*
 * Part of the school server stand-in (see SchoolServer): accounts, sign-in, SMS codes, binding and push ids.
 */
package schoolserver;

class AccountApi {

    AccountApi(SchoolServer server) {
    }
}

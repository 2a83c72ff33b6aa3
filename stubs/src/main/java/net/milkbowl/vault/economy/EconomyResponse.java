// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse: whether the transaction went through.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    private final boolean success;

    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}

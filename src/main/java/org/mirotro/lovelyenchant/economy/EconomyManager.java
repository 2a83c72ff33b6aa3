/*
 * Wraps the Vault Economy service for balance checks, withdrawals, deposits and money formatting.
 * setupEconomy must run and return true before any other method is used, because the economy field
 * stays null until a registered provider is found.
 */
package org.mirotro.lovelyenchant.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.mirotro.lovelyenchant.LovelyEnchant;

/**
 * Goes through the Economy provider that Vault registers with the server.
 */
public class EconomyManager {

    private final LovelyEnchant plugin;
    private Economy economy;

    public EconomyManager(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns false when the server has no Economy registration or its provider is null, leaving
     * it to the caller to decide what happens next.
     */
    public boolean setupEconomy() {
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            return false;
        }
        economy = provider.getProvider();
        return economy != null;
    }

    public boolean hasEnoughMoney(Player player, double amount) {
        return economy.has(player, amount);
    }

    /**
     * True only when the money was actually taken.
     */
    public boolean withdrawMoney(Player player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public void depositMoney(Player player, double amount) {
        economy.depositPlayer(player, amount);
    }

    public String format(double amount) {
        return economy.format(amount);
    }
}

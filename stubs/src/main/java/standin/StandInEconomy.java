// Stand-in for an economy plugin behind Vault: each player's balance in memory. A withdrawal past
// the balance, or of a negative amount, fails.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getName(), amount);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || amount > balance) {
            // Only success or failure is returned, unlike Vault's EconomyResponse, which also
            // carries the amount, balance, response type and error message.
            return new EconomyResponse(false);
        }
        setBalance(player, balance - amount);
        return new EconomyResponse(true);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(false);
        }
        setBalance(player, balance + amount);
        return new EconomyResponse(true);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.US, "$%,.2f", amount);
    }
}

/*
 * Shows staff a paged chest menu of active reports and turns clicks on it into status changes or
 * teleports. Each database call runs in an async scheduler task, and its result is handed back to
 * the main thread with runTask before the player or an inventory is touched. open loads every
 * active report, display builds a 54-slot inventory from one page of them plus a bottom navigation
 * row, and the click handler reads tags stored in each item's persistent data container to decide
 * what to do. The page number travels in the inventory holder, so refreshes after an action reopen
 * the same page.
 */
package pl.valmebex.reports;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import pl.valmebex.ValmeBexPlugin;

public final class ReportsMenu implements Listener {

    /**
     * Fills the top five rows of the 54-slot chest; slots 45 to 53 are left for the navigation
     * row.
     */
    private static final int PAGE_SIZE = 45;
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final ValmeBexPlugin plugin;
    private final ReportRepository reportRepository;
    /**
     * Tags report items with their id so a click can find the report without parsing the display
     * name.
     */
    private final NamespacedKey reportIdKey;
    /**
     * Tags the arrow items with "previous" or "next"; these strings must match the checks in
     * onInventoryClick.
     */
    private final NamespacedKey pageActionKey;

    public ReportsMenu(ValmeBexPlugin plugin, ReportRepository reportRepository) {
        this.plugin = plugin;
        this.reportRepository = reportRepository;
        this.reportIdKey = new NamespacedKey(plugin, "report_id");
        this.pageActionKey = new NamespacedKey(plugin, "page_action");
    }

    /**
     * requestedPage may be out of range here; display clamps it after the full list is known,
     * since the whole active list is fetched and then sliced.
     */
    public void open(Player staff, int requestedPage) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                List<ReportRecord> reports = reportRepository.findActiveReports();
                // The list is only read on the main thread, where Bukkit inventory and player
                // calls belong.
                Bukkit.getScheduler().runTask(plugin, () -> display(staff, reports, requestedPage));
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.SEVERE, "Could not load active reports.", exception);
                Bukkit.getScheduler().runTask(plugin, () ->
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>Could not load reports.</red>")));
            }
        });
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only menus whose top holder is a ReportsInventoryHolder are handled; the bound holder
        // supplies the current page.
        if (!(event.getView().getTopInventory().getHolder() instanceof ReportsInventoryHolder holder)) {
            return;
        }

        // Clicks in the player's own inventory are cancelled too, so shift-clicks cannot push
        // items into the menu.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            event.setCancelled(true);
            return;
        }

        // Every click on the menu itself is cancelled so no item can be taken out.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player staff)) {
            return;
        }

        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots and items without meta carry no tags to read.
        if (clickedItem == null || clickedItem.getType().isAir() || !clickedItem.hasItemMeta()) {
            return;
        }

        ItemMeta meta = clickedItem.getItemMeta();
        String pageAction = meta.getPersistentDataContainer().get(pageActionKey, PersistentDataType.STRING);
        // Previous is clamped to page 0 here; next is not bounded, but display clamps it, so if
        // the list shrank from 46 to 45 reports, a request for page 1 shows page 0.
        if ("previous".equals(pageAction)) {
            open(staff, Math.max(0, holder.getPage() - 1));
            return;
        }
        if ("next".equals(pageAction)) {
            open(staff, holder.getPage() + 1);
            return;
        }

        // Items without a report id, such as the page book or the barrier, end the handling here.
        Integer reportId = meta.getPersistentDataContainer().get(reportIdKey, PersistentDataType.INTEGER);
        if (reportId == null) {
            return;
        }

        // Clicks that are neither right nor left, such as a middle click, do nothing.
        if (event.isRightClick()) {
            teleportToTarget(staff, reportId);
        } else if (event.isLeftClick()) {
            advanceStatus(staff, reportId, holder.getPage());
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Any drag while the menu is open is cancelled, whichever inventory its slots are in.
        if (event.getView().getTopInventory().getHolder() instanceof ReportsInventoryHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * The staff member may have logged out while the reports were loading.
     */
    private void display(Player staff, List<ReportRecord> reports, int requestedPage) {
        if (!staff.isOnline()) {
            return;
        }

        // Ceiling division with at least one page: 0 reports give 1 page, 45 give 1, 46 give 2.
        int pageCount = Math.max(1, (reports.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps into 0 to pageCount - 1, e.g. a request for page 5 with 2 pages shows page 1 and
        // a negative request shows page 0.
        int page = Math.max(0, Math.min(requestedPage, pageCount - 1));
        ReportsInventoryHolder holder = new ReportsInventoryHolder(page);
        Inventory inventory = Bukkit.createInventory(
                holder,
                54,
                MINI_MESSAGE.deserialize("<gold>Active reports</gold> <gray>(" + reports.size() + ")</gray>")
        );
        // The holder must exist before createInventory, so the inventory is attached to it
        // afterwards.
        holder.setInventory(inventory);

        // Report at list index i goes to slot i - start, e.g. page 1 shows indices 45 to 89 in
        // slots 0 to 44.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, reports.size());
        for (int index = start; index < end; index++) {
            ReportRecord report = reports.get(index);
            inventory.setItem(index - start, createReportItem(report));
        }

        if (reports.isEmpty()) {
            // Slot 22 is the middle of the five report rows.
            inventory.setItem(22, createInfoItem(Material.BARRIER,
                    MINI_MESSAGE.deserialize("<gray>No active reports.</gray>")));
        }

        if (page > 0) {
            inventory.setItem(45, createPageItem(Material.ARROW, "Previous page", "previous"));
        }
        // The label is 1-based while page is 0-based.
        inventory.setItem(49, createInfoItem(Material.BOOK,
                Component.text("Page " + (page + 1) + "/" + pageCount, NamedTextColor.YELLOW)));
        if ((page + 1) < pageCount) {
            inventory.setItem(53, createPageItem(Material.ARROW, "Next page", "next"));
        }

        staff.openInventory(inventory);
    }

    private ItemStack createReportItem(ReportRecord report) {
        // OPEN reports show as paper, any other status as a clock.
        Material material = report.status() == ReportStatus.OPEN ? Material.PAPER : Material.CLOCK;
        ItemStack item = new ItemStack(material);
        var meta = item.getItemMeta();
        meta.displayName(Component.text("#" + report.id() + " | " + report.targetName(), NamedTextColor.GOLD));
        meta.lore(List.of(
                Component.text("Reporter: " + report.reporterName(), NamedTextColor.GRAY),
                Component.text("Reason: " + report.reason(), NamedTextColor.GRAY),
                Component.text("Status: " + report.status().name(), NamedTextColor.YELLOW),
                Component.text("Left-click: advance status", NamedTextColor.GREEN),
                Component.text("Right-click: teleport", NamedTextColor.AQUA)
        ));
        meta.getPersistentDataContainer().set(reportIdKey, PersistentDataType.INTEGER, report.id());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds on createInfoItem and adds only the action tag.
     */
    private ItemStack createPageItem(Material material, String name, String action) {
        ItemStack item = createInfoItem(material, Component.text(name, NamedTextColor.YELLOW));
        var meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(pageActionKey, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createInfoItem(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        var meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The repository returns the new status, or empty when the report can no longer change; in
     * both cases the menu reopens on the same page to show the current state, but not after a SQL
     * error.
     */
    private void advanceStatus(Player staff, int reportId, int page) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                Optional<ReportStatus> nextStatus = reportRepository.advanceStatus(reportId, staff.getUniqueId());
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (nextStatus.isPresent()) {
                        staff.sendMessage(MINI_MESSAGE.deserialize(
                                "<green>Report #" + reportId + " is now " + nextStatus.get().name() + ".</green>"));
                    } else {
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>This report can no longer be changed.</red>"));
                    }
                    open(staff, page);
                });
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.SEVERE, "Could not advance report status.", exception);
                Bukkit.getScheduler().runTask(plugin, () ->
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>Could not update the report status.</red>")));
            }
        });
    }

    private void teleportToTarget(Player staff, int reportId) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                Optional<ReportRecord> report = reportRepository.findById(reportId);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (report.isEmpty()) {
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>Report not found.</red>"));
                        return;
                    }
                    // Resolves the live player by UUID; null means they are not online on this
                    // server.
                    Player target = Bukkit.getPlayer(report.get().targetUuid());
                    if (target == null) {
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>The reported player is offline.</red>"));
                        return;
                    }
                    // The menu is closed before the teleport.
                    staff.closeInventory();
                    staff.teleport(target);
                    staff.sendMessage(MINI_MESSAGE.deserialize(
                            "<green>Teleported to the player from report #" + reportId + ".</green>"));
                });
            } catch (SQLException exception) {
                plugin.getLogger().log(Level.SEVERE, "Could not load report target.", exception);
                Bukkit.getScheduler().runTask(plugin, () ->
                        staff.sendMessage(MINI_MESSAGE.deserialize("<red>Could not load the report.</red>")));
            }
        });
    }
}

/*
 * Draws a paged guide to the Limitless abilities with four views: character choice, section list,
 * entry list and one article. The current view, with the chosen section and article names, decides
 * what init builds and what render shows. init recomputes the panel geometry and fills
 * guideButtons with hand-drawn buttons. Their actions change the view and call refreshPage, which
 * reruns init; render paints the buttons and mouseClicked dispatches left clicks to them. All text
 * comes from CONTENT, a static map from section name to ordered entry titles and article bodies.
 */
package net.galvador.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * In-game Limitless guide, browsed by character, section and entry.
 */
public final class LimitlessGuideScreen extends Screen {
    /**
     * ARGB colours: cream page, darker centre fold, text ink and the blue rule under the heading.
     */
    private static final int PAPER = 0xFFF1E5C4;
    private static final int PAPER_DARK = 0xFFD7C49A;
    private static final int INK = 0xFF201C29;
    private static final int BLUE = 0xFF4AA8E8;

    /**
     * Pages in navigation order; goBack steps back one place and stops at CHARACTERS.
     */
    private enum View {CHARACTERS, SECTIONS, ENTRIES, ARTICLE}

    /**
     * Lightweight button that only keeps a rectangle, a label and an action; render draws it and
     * mouseClicked hit-tests it.
     */
    private record GuideButton(int x, int y, int width, int height, String text, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            // Hit area is half-open: with x = 10 and width = 54, mouseX 63 is inside and 64 is
            // not.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }
    /**
     * Built once for all screens. The LinkedHashMaps keep insertion order, so sections and entries
     * appear in the order createContent adds them.
     */
    private static final Map<String, LinkedHashMap<String, String>> CONTENT = createContent();

    /**
     * Rebuilt from scratch by each init call.
     */
    private final List<GuideButton> guideButtons = new ArrayList<>();
    private View view = View.CHARACTERS;
    /**
     * Key into CONTENT for the ENTRIES and ARTICLE views. It is kept when going back from ARTICLE
     * so ENTRIES can rebuild its list.
     */
    private String section;
    /**
     * Entry key within section, read only in the ARTICLE view.
     */
    private String article;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public LimitlessGuideScreen() {
        super(Component.literal("Limitless Guide"));
    }

    @Override
    protected void init() {
        // init runs again on every page change and resize, so old buttons are dropped first to
        // stop them piling up.
        guideButtons.clear();
        // Panel is at most 560x360 and keeps 16 px margins. On an 854x480 screen it is 560x360 at
        // left 147, top 60.
        panelWidth = Math.min(560, width - 32);
        panelHeight = Math.min(360, height - 32);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        // The character page has no Back button, so it returns before one is added.
        if (view == View.CHARACTERS) {
            addButton(left + 22, top + 58, 146, 48, "SATORU GOJO", () -> {
                view = View.SECTIONS;
                refreshPage();
            });
            return;
        }

        addButton(left + 18, top + 18, 54, 20, "< Back", this::goBack);
        if (view == View.SECTIONS) {
            // These names must match CONTENT's keys exactly, since the entries view calls
            // CONTENT.get(section).
            String[] sections = {"Passives", "Techniques", "Skills", "Other Mechanics"};
            for (int i = 0; i < sections.length; i++) {
                String name = sections[i];
                // Two-column grid: i % 2 picks the column and i / 2 the row. Index 3 ("Other
                // Mechanics") lands at the right column, second row, y = top+144.
                int x = left + 38 + (i % 2) * (panelWidth / 2);
                int y = top + 86 + (i / 2) * 58;
                addButton(x, y, panelWidth / 2 - 58, 34, name, () -> openSection(name));
            }
        } else if (view == View.ENTRIES) {
            // Copies the key set into an indexed list in map order, so positions can be computed
            // from the index.
            List<String> entries = List.copyOf(CONTENT.get(section).keySet());
            // More than six entries switches to two columns. Skills (7) and Other Mechanics (8)
            // use two columns; Passives (4) and Techniques (5) use one.
            int columns = entries.size() > 6 ? 2 : 1;
            int buttonWidth = columns == 2 ? panelWidth / 2 - 52 : panelWidth - 76;
            for (int i = 0; i < entries.size(); i++) {
                String name = entries.get(i);
                int column = columns == 2 ? i % 2 : 0;
                // In one column each entry takes its own 30 px row; in two columns entries share
                // rows in pairs, so 8 entries need 4 rows.
                int row = columns == 2 ? i / 2 : i;
                int x = left + 38 + column * (panelWidth / 2);
                int y = top + 70 + row * 30;
                // name is a fresh variable on each pass, so each lambda opens its own entry.
                addButton(x, y, buttonWidth, 22, name, () -> openArticle(name));
            }
        }
    }

    private void addButton(int x, int y, int width, int height, String text, Runnable action) {
        guideButtons.add(new GuideButton(x, y, width, height, text, action));
    }

    private void openSection(String name) {
        section = name;
        view = View.ENTRIES;
        refreshPage();
    }

    private void openArticle(String name) {
        article = name;
        view = View.ARTICLE;
        refreshPage();
    }

    /**
     * Moves back exactly one view: ARTICLE to ENTRIES, ENTRIES to SECTIONS, anything else to
     * CHARACTERS.
     */
    private void goBack() {
        if (view == View.ARTICLE) view = View.ENTRIES;
        else if (view == View.ENTRIES) view = View.SECTIONS;
        else view = View.CHARACTERS;
        refreshPage();
    }

    /**
     * Rebuilding through init also recomputes the panel geometry, so the buttons always match the
     * current screen size.
     */
    private void refreshPage() {
        init();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws backdrop, black border, blue frame, page, centre fold and heading rule, in that
        // order, each on top of the last.
        graphics.fill(0, 0, width, height, 0xC8000712);
        graphics.fill(left - 5, top - 5, left + panelWidth + 5, top + panelHeight + 5, 0xCC000000);
        graphics.fill(left - 3, top - 3, left + panelWidth + 3, top + panelHeight + 3, 0xFF237DB3);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, PAPER);
        graphics.fill(left + panelWidth / 2 - 1, top + 8, left + panelWidth / 2 + 1, top + panelHeight - 8, PAPER_DARK);
        graphics.fill(left + 10, top + 44, left + panelWidth - 10, top + 46, BLUE);

        String heading = switch (view) {
            case CHARACTERS -> "Choose a Character";
            case SECTIONS -> "Satoru Gojo";
            // In these views the heading is the chosen section or entry name itself.
            case ENTRIES -> section;
            case ARTICLE -> article;
        };
        graphics.drawCenteredString(font, heading, left + panelWidth / 2, top + 22, INK);

        if (view == View.CHARACTERS) {
            drawWrapped(graphics, "Select Gojo to open the full Limitless guide. Every page describes how the ability works inside this mod, including controls, costs, alternate uses, and counters.", left + 198, top + 65, panelWidth - 232);
        } else if (view == View.SECTIONS) {
            drawWrapped(graphics, "Choose what you want to learn. Technique pages cover actual damage, costs, alternate inputs, and important interactions.", left + 38, top + 58, panelWidth - 76);
        } else if (view == View.ARTICLE) {
            // Looks up the article through both keys; section still holds the section that
            // contained the chosen entry.
            drawWrapped(graphics, CONTENT.get(section).get(article), left + 38, top + 72, panelWidth - 76);
        }

        // Buttons are drawn last so they sit above the page text.
        for (GuideButton button : guideButtons) renderGuideButton(graphics, button, mouseX, mouseY);
    }

    private void renderGuideButton(GuiGraphics graphics, GuideButton button, int mouseX, int mouseY) {
        boolean hovered = button.contains(mouseX, mouseY);
        // A hovered button is drawn shifted 2 px right; the hit test still uses the unshifted
        // rectangle.
        int x = button.x() + (hovered ? 2 : 0);
        int y = button.y();
        int right = x + button.width();
        int bottom = y + button.height();
        // Layers: a translucent shadow offset by 3,4, the body, a 4 px accent bar on the left, a 2
        // px top edge and a 2 px dark bottom edge.
        graphics.fill(x + 3, y + 4, right + 3, bottom + 4, 0x55000000);
        graphics.fill(x, y, right, bottom, hovered ? 0xFF173B5C : 0xFF0B1C31);
        graphics.fill(x, y, x + 4, bottom, hovered ? 0xFF7DE6FF : 0xFF2E9ED3);
        graphics.fill(x + 4, y, right, y + 2, hovered ? 0xFF7DE6FF : 0xFF245B80);
        graphics.fill(x + 4, bottom - 2, right, bottom, 0xFF050B12);
        // (height - 8) / 2 centres an 8 px line of text vertically; a 22 px entry button puts it 7
        // px down.
        graphics.drawCenteredString(font, button.text(), x + button.width() / 2, y + (button.height() - 8) / 2, hovered ? 0xFFFFFFFF : 0xFFD9F5FF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) activates guide buttons; other buttons go to the superclass.
        if (button == 0) {
            for (GuideButton guideButton : guideButtons) {
                if (guideButton.contains(mouseX, mouseY)) {
                    // Returning right after the action matters: most actions rerun init, which
                    // clears guideButtons while this loop is still iterating it.
                    guideButton.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void drawWrapped(GuiGraphics graphics, String text, int x, int y, int maxWidth) {
        // font.split wraps the text to maxWidth, and each line is drawn 12 px below the one
        // before.
        for (FormattedCharSequence line : font.split(Component.literal(text), maxWidth)) {
            graphics.drawString(font, line, x, y, INK, false);
            y += 12;
        }
    }

    /**
     * Returning false keeps a singleplayer world running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Outer keys are section names used by the section buttons and headings. Inner keys are entry
     * titles shown as buttons, and their values are the article bodies drawn in the ARTICLE view.
     */
    private static Map<String, LinkedHashMap<String, String>> createContent() {
        Map<String, LinkedHashMap<String, String>> content = new LinkedHashMap<>();

        LinkedHashMap<String, String> passives = new LinkedHashMap<>();
        passives.put("Immense Speed", "Sprinting builds momentum for up to 3 seconds, greatly increasing movement speed. After half a second, Gojo can also step over one-block obstacles without jumping. Taking damage immediately removes the momentum.");
        passives.put("Six Eyes", "Six Eyes permanently gives Gojo Night Vision. Looking directly at a visible living target within 20 blocks also opens an information panel showing its health, CE, RCT, output, Zone time, and Black Flash chance.");
        passives.put("Flying", "Gojo can use normal directional flight for up to 3 seconds while the wing meter is full. Flight drains 1% CE each second. The wings recharge over 15 seconds and must completely refill before flight becomes available again.");
        passives.put("Effects", "Gojo has 80 health, equal to 40 hearts, and permanent Resistance III. Resistance reduces incoming damage by 60%, giving him roughly 200 points of effective raw health before healing. Darkness and Blindness are also continuously removed.");
        content.put("Passives", passives);

        LinkedHashMap<String, String> techniques = new LinkedHashMap<>();
        techniques.put("Infinity", "When active, Infinity blocks incoming damage and freezes living entities and projectiles before they can reach Gojo. Walking into an entity pushes it away; pinning it against blocks repeatedly breaks those blocks and deals more damage when they are harder. Infinity drains 1% CE per second and reduces Gojo's output by 20 points. Domain Amplification can bypass it after building its combo.");
        techniques.put("Lapse Blue", "Blue creates an attraction point that pulls nearby entities and damages them over time for 15 total base damage. While Blue is selected, empty-hand attacks deal 25% more damage and reverse knockback, pulling the target toward Gojo at half normal strength. Blue costs 5% CE and has a 10-second cooldown. Hold Shift for its utility form: tap to pull a target within 15 blocks, or hold to teleport behind a target or to the aimed block within 25 blocks. Maximum Output doubles its damage, cost, and reach.");
        techniques.put("Reversal Red", "Red fires a fast repulsive blast that deals 30 base damage, destroys blocks around the impact, and violently launches targets away. While Red is selected, empty-hand attacks deal 50% more damage and twice the normal outward knockback. Red costs 10% CE plus 10% RCT and has a 25-second cooldown. Holding Shift without Maximum Output makes Red return toward the user after release. Maximum Output doubles its damage and CE cost and creates a larger blast.");
        techniques.put("Hollow Purple", "Purple fires a destructive projectile with 60 base damage. It costs 20% CE plus 20% RCT and has a 60-second cooldown. Maximum Output doubles its CE cost, increases its output, and enlarges the attack. Shift plus Maximum Output starts the Hollow Nuke; anyone within 5 blocks takes 190-240 raw damage, enough to one-shot an unprotected player, while damage becomes much lower toward the edge.");
        techniques.put("Infinite Void", "Infinite Void creates a 15-block domain that traps nearby targets and overwhelms them with its sure-hit effect. A normal opening costs 30% CE, lasts up to 60 seconds, and has a 5-minute cooldown. Shift plus Maximum Output performs the very short version for 60% CE. If another domain opens during the window, a clash begins and the caster who deals the most damage wins.");
        content.put("Techniques", techniques);

        LinkedHashMap<String, String> skills = new LinkedHashMap<>();
        skills.put("Simple Domain", "Creates a compact defensive field for 5 seconds. It costs 5% CE, has a 10-second cooldown, and reduces Gojo's output by 10 points while active. Use it as a defensive option when you cannot win or escape a domain.");
        skills.put("RCT", "Hold RCT to heal 2 health every quarter-second, spending 5% RCT per heal; if RCT is empty, it can consume CE instead. Shift plus RCT uses Burnout on the selected Blue, Red, Purple, or Infinite Void cooldown. Every second of Burnout removes 20% of that technique's full cooldown and costs 10% CE plus 10% RCT. RCT itself does not change output.");
        skills.put("Falling Blossom Emotion", "Falling Blossom Emotion currently has no practical defensive use in this mod and does nothing against Infinite Void specifically. Activating it costs 10% CE, lasts 10 seconds, has a 15-second cooldown, and lowers output by 15 points. It is currently only a visual/experimental skill.");
        skills.put("Veil", "Creates a barrier that hides entities and effects from players outside it. Entities already inside may leave and re-enter freely, but entities that were outside when it formed cannot enter. Scroll while preparing it to choose a 10-30 block radius, then release. It costs 15% CE, has a 90-second cooldown, and does not change output.");
        skills.put("Maximum Output", "Maximum Output adds 100 output points to the selected Limitless technique. At normal 100% output this produces 200% damage, doubles CE cost, increases the technique's size, and may unlock special behavior. Other active skills still apply their output penalties before the bonus.");
        skills.put("Domain Amplification", "Domain Amplification drains 1% CE per second and does not directly change output. Keep attacking the same Infinity user to build a 5-hit combo; at 5 combo, Amplification breaks through Infinity. Blue, Red, and Purple are blocked while it is active, and it cannot run together with Divergent Fist.");
        skills.put("Divergent Fist", "Divergent Fist doubles empty-hand attack damage. It also lowers output by 5 points, so a normal 100% output hit effectively becomes 190% damage. It drains 1% CE per second, disables Domain Amplification, and starts a 5-second cooldown when turned off.");
        content.put("Skills", skills);

        LinkedHashMap<String, String> mechanics = new LinkedHashMap<>();
        mechanics.put("Black Flash", "The base Black Flash chance is 0.1%. Consecutive hits on the same target within 3 seconds build Combo, adding 0.05 percentage points per hit up to a 5% base chance; changing targets or waiting too long resets it. Zone doubles the final chance, the post-Black-Flash boost multiplies the next chance by 5, and DA or DF each add another 10%. Black Flash deals 2.5x damage, restores 30% RCT, reduces Infinite Void's cooldown by 2 minutes, grants 120% output for 3 minutes, and triples CE regeneration for its first 10 seconds.");
        mechanics.put("Chant", "Charging Blue, Red, or Purple completes its chant sequence over time. Every completed chant adds 10% damage to that individual cast. Releasing early uses only the chants that finished before release.");
        mechanics.put("Output", "Output is the percentage applied to outgoing damage. Normal output is 100%; Zone sets it to 120%, Infinity subtracts 20 points, Divergent Fist subtracts 5, Simple Domain subtracts 10, and Falling Blossom Emotion subtracts 15. Maximum Output adds 100 points after those changes, up to the global 300% limit.");
        mechanics.put("CE", "Gojo has 100% Cursed Energy. CE naturally regenerates at 1% per second, or 25% faster while RCT is full, and Black Flash Zone can improve it further. Infinity, flight, Domain Amplification, and Divergent Fist each drain 1% CE per second.");
        mechanics.put("Domain Clashes", "Domains opened close together enter a clash instead of resolving immediately. Participants fight inside the shared barrier for 10 seconds. The caster who deals the most recorded damage wins; losing causes a 10-second lockout on major Limitless techniques.");
        mechanics.put("Cooldowns", "Blue has a 10-second cooldown, Red 25 seconds, Purple 60 seconds, and Infinite Void 5 minutes. Utility Blue has a shorter 5-second cooldown. RCT burnout can reduce major cooldowns, but its CE and RCT drain is extremely high.");
        mechanics.put("Controls", "R cycles abilities, Z uses the selected ability, C opens the skill wheel, V uses its selected skill, and X returns to Infinity.");
        mechanics.put("Gojo Mode", "Gojo starts active. Use /gojo deactivate to play normally and /gojo activate when you want the full kit back.");
        content.put("Other Mechanics", mechanics);

        return content;
    }
}

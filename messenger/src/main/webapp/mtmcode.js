// Tree menu of the folder wizard: the "code" frame builds the tree (MTMenu, MTMenuItem) and
// MTMStartMenu() draws it into the frame named MTMenuFrame. A click on an accessible folder
// tracks it (MTMTrackedItem, MTMTrackedId, MTMTrackedPath, read by the header frame) and a click
// on the sign opens or closes its subfolders.
var MTMTrackedItem = null, MTMTrackedId = null, MTMTrackedPath = null, MTMessage = "";
var MTMItems = [];

function IconList() { this.items = []; this.addIcon = function (icon) { this.items.push(icon); }; }
function MTMIcon(file, match, type) { this.file = file; this.match = match; this.type = type; }

function MTMenu() {
   this.items = [];
   this.MTMAddItem = function (item) { this.items.push(item); return item; };
}

function MTMenuItem(text) {
   this.text = text; this.id = null; this.pathname = null; this.accessible = true;
   this.expanded = false; this.submenu = null; this.number = MTMItems.length;
   MTMItems.push(this);
}
MTMenuItem.prototype.MTMSetId = function (id) { this.id = id; };
MTMenuItem.prototype.MTMSetPath = function (path) { this.pathname = path; };
MTMenuItem.prototype.MTMSetAccessible = function (b) { this.accessible = b; };
MTMenuItem.prototype.MTMakeSubmenu = function (menu) { this.submenu = menu; };

function MTMClick(n) {
   var item = MTMItems[n];
   if (item.accessible) { MTMTrackedItem = n; MTMTrackedId = item.id; MTMTrackedPath = item.pathname; }
   MTMStartMenu();
}

function MTMToggle(n) { MTMItems[n].expanded = !MTMItems[n].expanded; MTMStartMenu(); }

function MTMDraw(menu, depth) {
   var html = "";
   for (var i = 0; i < menu.items.length; i++) {
      var item = menu.items[i], subs = item.submenu != null && item.submenu.items.length > 0;
      var sign = subs ? "<A HREF='javascript:parent.frames[\"code\"].MTMToggle(" + item.number + ")'>" + (item.expanded ? "-" : "+") + "</A> " : "&nbsp;&nbsp;";
      var style = item.number == MTMTrackedItem ? " STYLE='color:" + MTMTrackColor + ";background:" + MTMTrackBackgroundColor + "'" : "";
      var text = item.accessible ? "<A HREF='javascript:parent.frames[\"code\"].MTMClick(" + item.number + ")'" + style + ">" + item.text + "</A>" : item.text;
      html += "<DIV STYLE='margin-left:" + (depth * 16) + "px'>" + sign + "<IMG SRC='" + MTMenuImageDirectory + "menu_folder_closed.gif'> " + text + "</DIV>";
      if (subs && item.expanded) html += MTMDraw(item.submenu, depth + 1);
   }
   return html;
}

function MTMStartMenu() {
   var doc = parent.frames[MTMenuFrame].document;
   doc.open();
   doc.write("<HTML><BODY BGCOLOR='" + MTMBGColor + "' TEXT='" + MTMTextColor + "'><FONT SIZE='" + MTMenuFontSize + "' FACE='" + MTMenuFont + "'>");
   doc.write("<IMG SRC='" + MTMenuImageDirectory + MTMRootIcon + "'> " + MTMenuText + MTMDraw(menu, 1) + "</FONT></BODY></HTML>");
   doc.close();
   var sel = parent.frames["sel"].document.getElementById("MTMSelected");
   if (sel) sel.innerHTML = MTMTrackedPath == null ? "" : MTMTrackedPath;
   if (MTMessage != "") { alert(MTMessage); MTMessage = ""; }
}

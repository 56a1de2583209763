(function(){var s=document.createElement("style");s.textContent="input,textarea,select{-webkit-text-security:disc;}";(document.head||document.documentElement).appendChild(s);})();
